/*
 * Shows the consultation status line at the top of the pay detail screen. The activity calls bind
 * after each detail load; bind stores the response and rebuilds the text at once. The status code
 * is exeStatus under request mode 2 and status otherwise. Whether the current doctor is the
 * requester changes only the labels for codes 1 and 2. statusText is found only when a user is
 * logged in, so bind relies on onCreateView having run while logged in.
 */
package com.syteza.ngaridoctor.consultation.payment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.http.response.MeetClinicPayDetailResponse;

public class ConsultationPayHeadFragment extends SysFragment {

    private MeetClinicPayDetailResponse payDetail;
    private View rootView;
    private TextView statusText;
    private int mode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // When no user is logged in, statusText stays null.
        if (!AppSession.getInstance().isLoggedIn()) {
            return rootView;
        }
        statusText = (TextView) findViewById(R.id.status);
        return rootView;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_consult_fragment_consultation_pay_detail_head;
    }

    public void bind(MeetClinicPayDetailResponse payDetailResponse, int mode) {
        this.payDetail = payDetailResponse;
        this.mode = mode;
        updateStatus();
    }

    /**
     * The first 3 characters get the first color and the rest the second, which assumes the prefix
     * resource is 3 characters long. For example, a 3-character prefix plus a 2-character label
     * gives spans 0–3 and 3–5. The total length must be at least 3 or setSpan throws.
     * EXCLUSIVE_INCLUSIVE lets text appended later take the span's color.
     */
    private SpannableStringBuilder buildStatusText(String status) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getResources().getString(R.string.ngr_consult_consultation_status) + status);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFFA1A2A3), 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFFFFA019), 3, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }

    private void updateStatus() {

        // Same requester test as the activity, comparing int values of the boxed ids.
        boolean requester = payDetail.meetClinic.getRequestDoctor().intValue() ==
                AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId().intValue();
        int status;
        // Example: request mode 2 with exeStatus -1 and status 1 uses -1 and shows the unpaid
        // label.
        if (payDetail.meetClinic.requestMode.intValue() == 2) {
            status = payDetail.exeStatus;
        } else {
            status = payDetail.status;
        }
        if (requester) {
            // A code with no case, such as 3, leaves whatever text the view already held, either
            // the layout default or the previous status.
            switch (status) {
                case 0:
                    statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_status_notsolve)));
                    break;
                case 1:
                    //  申请者是未结束的会诊
                    statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_huizhenzhong)));
                    break;
                case 2:
                    //  申请者是已结束的会诊
                    statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_status_complete)));
                    break;
                case 9://取消
                    statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_cancel)));
                    break;
                case 7:
                    statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_refund_auditing)));
                    break;
                // Codes 12, 13 and 17 share one label, as do 14, 15 and 18 below.
                case 12:
                case 13:
                case 17:

                    statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_refunded)));
                    break;
                case 14:
                case 15:
                case 18:
                    statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_refund_failure)));
                    break;
                case 8:
                    statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_jujue)));
                    break;
                case -1:
                    statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_unpaid)));
                    break;
                default:
                    break;
            }
        } else {
            // Same mapping as the requester branch except codes 1 and 2, which use different
            // strings.
            switch (status) {
                case 0:
                    statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_status_notsolve)));
                    break;
                case 1:
                    statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_chulizhong)));
                    break;
                case 2:
                    statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_already_consultation)));
                    break;
                case 9://取消
                    statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_cancel)));
                    break;
                case 7:
                    statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_refund_auditing)));
                    break;
                case 12:
                case 13:
                case 17:
                    statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_refunded)));
                    break;
                case 14:
                case 15:
                case 18:
                    statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_refund_failure)));
                    break;
                case 8:
                    statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_jujue)));
                    break;
                case -1:
                    statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_unpaid)));
                    break;
                default:
                    break;

            }
        }
    }

}
