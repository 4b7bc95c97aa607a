/*
 * Shows a doctor's patient list and starts a follow-up chat from each row's chat icon.
 * fillPatientItem binds one Patient per row: a checkbox or avatar depending on select mode, the
 * name and type, signing status, sex with age from the birthday, and tags. The chat icon calls
 * startConversation, which asks the server to join the follow-up chat. Depending on the response,
 * it opens the chat, shows a toast, or offers an SMS invitation through showInviteDialog. The
 * doctorId field, where 0 stands for the session's doctor, is shared by the request, the chat
 * screen and the invitation.
 */
package com.syteza.ngaridoctor.patientnew.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.ToastUtil;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.JoinFollowChat;
import com.syteza.ngaridoctor.http.response.JoinFollowChatResponse;
import com.syteza.ngaridoctor.patient.ChatFollowUpActivity;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;

import eh.entity.base.RelationLabel;
import eh.entity.mpi.Patient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PatientlistAdapter extends BaseRecyclerViewAdapter {
    /**
     * When true, rows show a checkbox with each patient's checked state in place of the avatar. A
     * change takes effect only when rows are bound again.
     */
    private boolean selectMode;
    /**
     * Holds the same list that is handed to the base adapter in the constructor.
     */
    private final List<Patient> patients;
    private Activity activity;
    /**
     * Identifies the doctor whose patients are listed. startConversation maps 0 to
     * AppSession.doctorId for the request, while other callers receive the raw value.
     */
    private int doctorId;

    @Override
    public ArrayList bindDataToView(VH holder, int position, Object item) {
        return fillPatientItem(holder, position, (Patient) item);
    }

    public boolean getSelectMode() {
        return this.selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public PatientlistAdapter(Activity activity, List<Patient> dataList, int layoutId, boolean selectMode, int doctorId) {
        super(dataList, layoutId);
        this.activity = activity;
        this.patients = dataList;
        this.selectMode = selectMode;
        this.doctorId = doctorId;
    }

    /**
     * Returns null rather than view ids. The only click handler is attached here directly, on the
     * chat icon.
     */
    public ArrayList<Integer> fillPatientItem(VH holder, final int position, final Patient patient) {
        CheckBox chbox = holder.getView(PatientResources.IdRes2.chbox);
        LinearLayout llitem = holder.getView(PatientResources.IdRes2.llitem);
        ImageView imgPatient = holder.getView(PatientResources.IdRes2.imgPatient);
        TextView lblpatientname = holder.getView(PatientResources.IdRes2.lblpatientname);
        TextView lblpatientType = holder.getView(PatientResources.IdRes2.lblpatientType);
        TextView lblremaintime = holder.getView(PatientResources.IdRes2.lblremaintime);
        TextView lblsign = holder.getView(PatientResources.IdRes2.lblsign);
        TextView lblsexage = holder.getView(PatientResources.IdRes2.lblsexage);

        ImageView img_chat = holder.getView(PatientResources.IdRes2.img_chat);
        // The listener is rebound on every bind so it captures this row's patient and not one that
        // a recycled holder showed before.
        img_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startConversation(patient);
            }
        });
        final TagFlowLayout ll_Tag = holder.getView(PatientResources.IdRes2.lltag);

        String mpiId = patient.getMpiId();
        String patientName = AppUtils.truncate(patient.getPatientName(), 4);
        String patientType = patient.getPatientType();

        String remainday = patient.getRemainDates();
        String image = "";
        String sex = patient.getPatientSex();
        boolean sign = patient.getSignFlag();
        if (selectMode) {
            chbox.setVisibility(View.VISIBLE);
            imgPatient.setVisibility(View.GONE);
            // Both checked states are set explicitly because holders are recycled and would
            // otherwise keep another patient's state.
            if (patient.isIschecked()) {
                chbox.setChecked(true);
            } else {
                chbox.setChecked(false);
            }

        } else {
            chbox.setVisibility(View.GONE);
            imgPatient.setVisibility(View.VISIBLE);
        }

        // For signed patients, a remainDates of "30天" makes the tag read 签约(30天). The
        // remaining-time text turns red when it contains 天 (days) and uses the primary color
        // otherwise.
        if (sign) {
            lblsign.setVisibility(View.VISIBLE);
            lblsign.setText("签约" + "(" + patient.getRemainDates() + ")");
            lblremaintime.setText(patient.getRemainDates());
            lblremaintime.setVisibility(View.GONE);

            if (!StringUtils.isEmpty(remainday)) {
                if (remainday.contains("天")) {
                    lblremaintime.setTextColor(activity.getResources().getColor(PatientResources.Color2.red));
                } else {
                    lblremaintime.setTextColor(activity.getResources().getColor(PatientResources.Color2.ngr_textColorPrimary));
                }
            }

        } else {
            lblsign.setVisibility(View.GONE);
            lblremaintime.setVisibility(View.GONE);
        }

        // daysold stays "0" when the birthday is null or not in yyyy-MM-dd form, because parse
        // then throws and the exception is only printed.
        String daysold = "0";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date birthday = simpleDateFormat.parse(patient.getBirthday());
            daysold = DateUtils.calculateAge(birthday);
        } catch (Exception e) {
            e.printStackTrace();
        }
        image = patient.getPhoto();

        lblpatientname.setText(patientName);
        lblpatientType.setText(AppUtils.truncate(patient.getPatientTypeString(), 4));

        //性别字段显示
        if (daysold.equals("0")) {
            // A daysold of "0", whether from a failed parse or from calculateAge, shows the sex
            // text alone.
            lblsexage.setText("" + patient.patientSexText);
        } else {
            // For example, sex text 男 with daysold "45" reads "男 45岁".
            lblsexage.setText(patient.patientSexText + " " + daysold + "岁");
        }

        List<String> labelNames = patient.getLabelNames();
        List<RelationLabel> labels = patient.getLabels();
        // Plain label names take priority over RelationLabel objects. When neither is present, the
        // tag layout is cleared so a recycled row drops its old tags.
        if (labelNames != null && labelNames.size() != 0) {
            PublicTagHelper.showStringTags(ll_Tag, labelNames);
        } else if (labels != null && labels.size() != 0) {
            PublicTagHelper.showRelationLabels(ll_Tag, labels);
        } else {
            ll_Tag.removeAllViews();
        }

        PatientAvatarLoader.loadPatientAvatar(activity, patient, imgPatient);
        return null;
    }

    /**
     * Resolves the doctor id, then asks the server to join the follow-up chat with toOpen false
     * and an empty session id. The success callback chooses the next step from the response.
     */
    private void startConversation(final Patient patient) {
        String doctorIdStr = "";
        if (doctorId == 0) {
            doctorIdStr = AppSession.doctorId;
            //0代表自身
        } else {
            doctorIdStr = String.valueOf(doctorId);
        }

        Analytics.onEvent(activity, "NRD_Patient_LabelConversation");
        JoinFollowChat request = new JoinFollowChat();
        request.doctorId = doctorIdStr;
        request.mpiId = patient.getMpiId();
        request.toOpen = false;
        request.sessionId = "";
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<JoinFollowChatResponse>() {
            @Override
            public void onSuccess(JoinFollowChatResponse response) {
                boolean hasEnd = response.hasEnd;
                String sessionId = response.sessionId;
                // When no sessionId is returned, the doctor is offered an SMS invitation for this
                // patient and a failure event is logged.
                if (TextUtils.isEmpty(sessionId)) {
                    showInviteDialog(patient.getMpiId());
                    Analytics.onEvent(activity, "NRD_Patient_FailConversation");
                } else {
                    // When there is a session but enterFlag is false, the exit_group_tips toast is
                    // shown and the chat is not opened.
                    if (!response.enterFlag) {
                        ToastUtil.show(activity.getResources().getString(PatientResources.StringRes2.exit_group_tips),
                                Toast.LENGTH_SHORT);
                        return;
                    }

                    // Passes the doctorId field rather than doctorIdStr, so a value of 0 reaches
                    // the chat screen unchanged, along with response.tipHasEnd.
                    ChatFollowUpActivity.startChatWithTeam(activity, sessionId, patient.getMpiId(),
                            patient.getPatientName(), patient.getPhoto(), response.tipHasEnd, doctorId);
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int statusCode, String errorMsg) {
                // Any request failure only shows the error message as a short toast, and nothing
                // else changes.
                ToastUtil.show(errorMsg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 邀请患者(发送短信通知)
     */
    private void showInviteDialog(final String mpiId) {
        final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(activity);
        // The message text depends on AppKey.isZlys(). The title and button labels are fixed.
        if (AppKey.isZlys()) {
            builder.setMessage(activity.getResources().getString(PatientResources.StringRes2.patientinfo_sendsms_zlys2));
        } else {
            builder.setMessage(activity.getResources().getString(PatientResources.StringRes2.patientinfo_sendsms));
        }

        builder.setTitle("给患者发送邀请通知");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        builder.setPositiveButton("发送邀请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Sending calls DoctorUiHelper.sendMessageTo with the patient's mpiId and the raw
                // doctorId field, which may be 0. The dialog is dismissed first.
                DoctorUiHelper.sendMessageTo(mpiId, doctorId);
            }
        });

        final CustomDialog alertDialog = builder.create();
        // Button colors are applied in the show listener, once the dialog is displayed. The
        // positive button uses the primary text color and the negative button uses the blue one.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                        ContextCompat.getColor(
                                activity, PatientResources.Color2.ngr_textColorPrimary));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                        ContextCompat.getColor(activity,
                                PatientResources.Color2.textColorBlue));
            }
        });
        alertDialog.show();
    }
}
