/*
 * Drives the footer of a paid consultation detail screen: it decides which action buttons the
 * logged-in doctor sees and carries out what each button starts. The host hands in the
 * consultation data through updateData, which stores it and calls refreshButtons; that method
 * hides every footer view, then shows the set picked by the doctor's role (requesting doctor or
 * receiver), the request mode and a status code. Clicks arrive in onClick, which opens another
 * screen, shows a confirmation dialog, or sends a request through RequestHelper, an
 * ActionCallbacks action or an RxJava call on ConsultationApi. Most successful requests do not
 * redraw the footer themselves but post an InformRefreshEvent on the default EventBus, and payment
 * results come back as PayStatusEvent on the same bus. The click handlers read payDetail and
 * meetClinicResult, so updateData has to run before any button is pressed.
 */
package com.syteza.ngaridoctor.consultation.payment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.PriceUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ConsultResultSubmitAction;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.consultation.ConsultationAdviceActivity;
import com.syteza.ngaridoctor.consultation.ConsultationCancelOrEndActivity;
import com.syteza.ngaridoctor.consultation.ConsultationRejectActivity;
import com.syteza.ngaridoctor.consultation.ConsultationRequestActivity;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.consultation.http.model.PayMeetClinicAcceptRequestBean;
import com.syteza.ngaridoctor.consultation.http.response.MeetClinicPayDetailResponse;
import com.syteza.ngaridoctor.consultation.http.response.PayChannelResponse;
import com.syteza.ngaridoctor.consultation.select.ConsultationCenterSelectDoctorActivity;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.request.CompleteMeetClinicForMeetCenterRequest;
import com.syteza.ngaridoctor.http.request.IgnoreTask;
import com.syteza.ngaridoctor.http.request.ReceiveMeetClinicForMeetCenterRequest;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseMsg;
import com.syteza.ngaridoctor.publicmodule.pay.PayChannelPopup;
import com.syteza.ngaridoctor.publicmodule.pay.PayStatusEvent;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.FragmentEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.bus.MeetClinicResult;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The unqualified helpers used below, such as findViewById, findView, setClickableItems,
 * getColorBase, bindUntilEvent and the mActivity field, are not declared in this class and are
 * inherited through SysFragment.
 */
public class ConsultationPayFootFragment extends SysFragment {


    /**
     * Root view returned by onCreateView; it is kept even when no one is logged in, in which case
     * none of the view fields below are bound.
     */
    private View rootView;
    private Button receiveCompleteButton;
    private Button groupUndersolveButton;
    private Button applyCompleteButton;
    private LinearLayout applyRejectLayout;
    private Button applyCancelButton;
    private Button applyUndersolveButton;
    private Button applyUndersolveLeft;
    private LinearLayout applyUndersolveLayout2;
    private LinearLayout receiveUndersolveLayout;
    private Button receiveUndersolveLeft;
    private Button receiveUndersolveRight;
    private LinearLayout groupUnsolveLayout;
    private Button groupUnsolveLeft;
    private Button groupUnsolveRight;
    private int viewMode;
    /**
     * Logged-in doctor read once in onCreateView; it stays null when onCreateView returned early,
     * and it is read later by the accept branch of onClick, the pay-result callback,
     * cancelConsultation and agreeRefund.
     */
    private Doctor doctor;
    /**
     * Result record passed to updateData; the reject launches, the accept branch, confirmBeInvite
     * and receiveBeInvited read its result id, so it must be non-null before those buttons are
     * pressed.
     */
    private MeetClinicResult meetClinicResult;

    /**
     * Complete button for center consultations; refreshButtons controls whether it reacts to taps
     * with setClickable, not setEnabled.
     */
    private Button completeCenterButton;
    private LinearLayout receiveCenterUndersolveLayout;
    private LinearLayout beInvitedCenterUndersolveLayout;
    private Button beInvitedReplyButton;
    private LinearLayout applyPayLayout;
    /**
     * Pay-channel popup, created only by showPayChannels and replaced on each call;
     * onEventMainThread dismisses whichever instance was stored last.
     */
    private PayChannelPopup payDialog;
    private Button cancelAndRefundButton;
    private Button endAndRefundButton;
    /**
     * Refund review pair shown to a receiver outside mode 2 at status 7; its two buttons lead to
     * showRefuseRefundDialog and showAgreeRefundDialog.
     */
    private LinearLayout refundAuditingLayout;
    private TextView payRightText;
    /**
     * Detail record from updateData that refreshButtons reads to choose buttons and that the click
     * handlers read for ids, patient, cost and status fields.
     */
    private MeetClinicPayDetailResponse payDetail;
    /**
     * Invite-payment text, shown to a center receiver in mode 2 with status 1 and meetCenterStatus
     * 1; its colour and enabled flag follow invitePayStatus.
     */
    private TextView invitePaymentText;
    /**
     * Ignore / acceptPayment pair shown to a receiver outside mode 2 at status 0.
     */
    private LinearLayout consultationUndersolveLayout;
    private Button consultationUndersolveLeft;
    private Button consultationUndersolveRight;
    /**
     * Disagree/agree pair shown to a center receiver in mode 2 at status 7; its buttons map to
     * handleRefund(0) and showAgreeEndRefundDialog.
     */
    private LinearLayout processingRefundLayout;
    private Button disagreeRefundButton;
    private Button agreeRefundButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens in the superclass, so every lookup below has to follow this call.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // With no login the method returns before binding any field, so updateData, which reaches
        // hideAllButtons, must not be called on a fragment created without a session.
        if (!AppSession.getInstance().isLoggedIn()) return rootView;

        // The field keeps this doctor reference; acceptPayment and refreshButtons read the session
        // again instead of using it.
        doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        receiveCompleteButton = (Button) findViewById(AppResources.id.receive_complete_layout);
        groupUndersolveButton = (Button) findViewById(AppResources.id.group_undersolve_layout);

        applyCompleteButton = (Button) findViewById(AppResources.id.apply_complete_layout);
        applyRejectLayout = (LinearLayout) findViewById(AppResources.id.apply_reject_layout);
        applyCancelButton = (Button) findViewById(AppResources.id.apply_cancel_layout);

        applyUndersolveButton = (Button) findViewById(AppResources.id.apply_undersolve_layout);
        applyUndersolveLeft = (Button) findViewById(AppResources.id.apply_undersolve_left);
        applyUndersolveLayout2 = (LinearLayout) findViewById(AppResources.id.apply_undersolve_layout2);

        receiveUndersolveLayout = (LinearLayout) findViewById(AppResources.id.receive_undersolve_layout);
        receiveUndersolveLeft = (Button) findViewById(AppResources.id.receive_undersolve_left);
        receiveUndersolveRight = (Button) findViewById(AppResources.id.receive_undersolve_right);

        groupUnsolveLayout = (LinearLayout) findViewById(AppResources.id.group_unsolve_layout);
        groupUnsolveLeft = (Button) findViewById(AppResources.id.group_unsolve_left);
        groupUnsolveRight = (Button) findViewById(AppResources.id.group_unsolve_right);

        completeCenterButton = (Button) findViewById(AppResources.id.complete_consultation_center_layout);
        receiveCenterUndersolveLayout = (LinearLayout) findViewById(AppResources.id.receive_consultation_center_undersolve_layout);

        beInvitedCenterUndersolveLayout = (LinearLayout) findViewById(AppResources.id.receive_beinvited_center_undersolve_layout);
        beInvitedReplyButton = (Button) findViewById(AppResources.id.receive_be_invited_reply_layout);

        // From here some lookups use findView instead of findViewById; each result is cast to the
        // field's widget type, so a layout view of another type fails here with
        // ClassCastException.
        applyPayLayout = (LinearLayout) findView(AppResources.id.apply_pay_layout);
        cancelAndRefundButton = (Button) findView(AppResources.id.apply_cancel_and_refund_layout);
        endAndRefundButton = (Button) findView(AppResources.id.apply_end_and_refund_layout);
        refundAuditingLayout = (LinearLayout) findView(AppResources.id.receive_refund_auditing_layout);
        // Text that acts as the pay button; refreshButtons sets its colour and enabled state only
        // in mode 2.
        payRightText = (TextView) findView(AppResources.id.apply_pay_right);
        invitePaymentText = (TextView) findView(AppResources.id.btn_invite_payment);
        consultationUndersolveLayout = (LinearLayout) findViewById(AppResources.id.receive_consultation_undersolve_layout);
        consultationUndersolveLeft = (Button) findViewById(AppResources.id.receive_consultation_undersolve_left);
        consultationUndersolveRight = (Button) findViewById(AppResources.id.receive_consultation_undersolve_right);

        processingRefundLayout = (LinearLayout) findViewById(AppResources.id.consultation_center_processing_refund_layout);
        disagreeRefundButton = (Button) findViewById(AppResources.id.btn_disagree_refund);
        agreeRefundButton = (Button) findViewById(AppResources.id.btn_agree_refund);

        // The ids registered here are the ones onClick branches on, including child ids such as
        // apply_reject_left and apply_undersolve_right that have no field of their own; a new
        // footer action needs its id in this array as well as a branch in onClick.
        setClickableItems(new int[]{AppResources.id.receive_be_invited_reply_layout, AppResources.id.receive_complete_layout, AppResources.id
                .group_undersolve_layout, AppResources.id.apply_complete_layout, AppResources.id.apply_reject_left, AppResources.id.apply_reject_right, AppResources.id
                .apply_cancel_layout, AppResources.id.apply_undersolve_layout, AppResources.id.receive_undersolve_left, AppResources.id.receive_undersolve_right, AppResources.id
                .group_unsolve_left, AppResources.id.group_unsolve_right, AppResources.id.apply_undersolve_left, AppResources.id.apply_undersolve_right, AppResources.id
                .complete_consultation_center_layout, AppResources.id.receive_consultation_center_undersolve_left, AppResources.id.receive_consultation_center_undersolve_right, AppResources.id
                .receive_beinvited_center_undersolve_left, AppResources.id.receive_beinvited_center_undersolve_right, AppResources.id.apply_pay_cancel_left, AppResources.id.apply_pay_right,
                AppResources.id.apply_cancel_and_refund_layout,
                AppResources.id.apply_end_and_refund_layout,
                AppResources.id.receive_refund_auditing_refuse,
                AppResources.id.receive_refund_auditing_agree, AppResources.id.btn_invite_payment,
                AppResources.id.receive_consultation_undersolve_left,
                AppResources.id.receive_consultation_undersolve_right,
                AppResources.id.btn_disagree_refund,
                AppResources.id.btn_agree_refund

        });
        return rootView;
    }

    @Override
    public int getLayoutResource() {
        // Footer layout that the superclass inflates and that holds every id looked up in
        // onCreateView.
        return AppResources.layout.ngr_consult_fragment_consultation_pay_detail_foot;
    }

    /**
     * Entry point for the host: replaces all three pieces of state and redraws at once, so it can
     * be called again whenever fresh detail data is loaded.
     */
    public void updateData(MeetClinicPayDetailResponse payDetail, int viewMode, MeetClinicResult meetClinicResult) {
        this.payDetail = payDetail;
        this.viewMode = viewMode;
        this.meetClinicResult = meetClinicResult;
        refreshButtons();
    }

    /**
     * Rebuilds the footer from scratch: everything is hidden first, then the views for the
     * matching role, mode and status are shown, so no view shown by an earlier call stays visible.
     * A status with no matching case leaves the footer empty.
     */
    private void refreshButtons() {
        hideAllButtons();
        //申请方
        boolean isRequestDoctor = payDetail.meetClinic.getRequestDoctor().intValue() == AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId().intValue();
        // Mode 2 keys off exeStatus and every other mode off status. For example requestMode 2
        // with status 0 and exeStatus 1 is handled as status 1.
        int status;
        if (payDetail.meetClinic.requestMode.intValue() == 2)
            status = payDetail.exeStatus;
        else
            status = payDetail.status;

        //申请方
        if (isRequestDoctor) {
            // Requesting side. Statuses 7, 9, 12, 13, 14 and 15 share the plain cancel button, 17
            // and 18 show the reject pair, and any unlisted status shows nothing.
            switch (status) {
                //待支付
                case -1:
                    // Unpaid: the pay bar shows; in mode 2 the pay text is live only when
                    // invitePayStatus is 2, so invitePayStatus 1 gives a grey, disabled pay text.
                    applyPayLayout.setVisibility(View.VISIBLE);
                    // Outside mode 2 the pay text's colour and enabled flag are not set here, and
                    // hideAllButtons resets only visibility, so they keep whatever an earlier call
                    // or the layout left.
                    if (payDetail.meetClinic.requestMode.intValue() == 2) {
                        if (payDetail.invitePayStatus == 2) {
                            payRightText.setTextColor(getResources().getColor(AppResources.color.textColorBlue));
                            payRightText.setEnabled(true);
                        } else {
                            payRightText.setTextColor(getResources().getColor(AppResources.color.C2C2C2));
                            payRightText.setEnabled(false);
                        }
                    }
                    break;
                case 0:
                    cancelAndRefundButton.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // Both branches show the same end-and-refund button, so the mode makes no
                    // difference for status 1.
                    if (payDetail.meetClinic.requestMode.intValue() == 2) {
                        endAndRefundButton.setVisibility(View.VISIBLE);
                    } else {
                        endAndRefundButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    applyCompleteButton.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    applyCancelButton.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    // Status 8 shows the reject pair only in mode 2; in other modes the footer
                    // stays empty.
                    if (payDetail.meetClinic.requestMode.intValue() == 2) {
                        applyRejectLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 9:
                    applyCancelButton.setVisibility(View.VISIBLE);
                    break;
                case 12:
                    applyCancelButton.setVisibility(View.VISIBLE);
                    break;
                case 13:
                    applyCancelButton.setVisibility(View.VISIBLE);
                    break;
                case 14:
                    applyCancelButton.setVisibility(View.VISIBLE);
                    break;
                case 15:
                    applyCancelButton.setVisibility(View.VISIBLE);
                    break;
                case 17:
                    applyRejectLayout.setVisibility(View.VISIBLE);
                    break;
                case 18:
                    applyRejectLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        //接收方
        else {
            // Receiving side in mode 2 splits on meetCenter first, then on status.
            if (payDetail.meetClinic.requestMode.intValue() == 2) {
                if (payDetail.meetCenter) {
                    // Center receiver: 7 shows the refund-processing pair, 1 depends on
                    // meetCenterStatus and invitePayStatus, 2 shows the complete button, and other
                    // statuses show nothing.
                    switch (status) {
                        case 7:
                            processingRefundLayout.setVisibility(View.VISIBLE);
                            break;
                        case 1:

                            // meetCenterStatus 0 offers the center ignore/accept pair; 1 moves on
                            // to the invite-payment stage; any other value shows nothing.
                            if (payDetail.meetCenterStatus == 0) {
                                receiveCenterUndersolveLayout.setVisibility(View.VISIBLE);
                            }
                            else if (payDetail.meetCenterStatus == 1) {

                                // invitePayStatus 0 shows the invite text greyed and disabled, 1
                                // shows it blue and enabled, 2 replaces it with the complete
                                // button. Example: meetCenterStatus 1, invitePayStatus 2 and
                                // payflag 0 give a visible complete button in primary colour that
                                // ignores taps.
                                if (payDetail.invitePayStatus == 0) {
                                    invitePaymentText.setVisibility(View.VISIBLE);
                                    invitePaymentText.setTextColor(getColorBase(AppResources.color.ngr_textColorPrimary));
                                    invitePaymentText.setEnabled(false);
                                } else if (payDetail.invitePayStatus == 1) {
                                    invitePaymentText.setVisibility(View.VISIBLE);
                                    invitePaymentText.setTextColor(getColorBase(AppResources.color.textColorBlue));
                                    invitePaymentText.setEnabled(true);
                                }else if (payDetail.invitePayStatus == 2){
                                    invitePaymentText.setVisibility(View.GONE);
                                    completeCenterButton.setVisibility(View.VISIBLE);
                                    // payflag 1 makes the complete button tappable and blue; any
                                    // other payflag leaves it untappable in primary colour.
                                    if(payDetail.meetClinic.getPayflag().intValue()==1){
                                        completeCenterButton.setClickable(true);
                                        completeCenterButton.setTextColor(getResources().getColor(AppResources.color.textColorBlue));
                                    }else{
                                        completeCenterButton.setClickable(false);
                                        completeCenterButton.setTextColor(getResources().getColor(AppResources.color.ngr_textColorPrimary));

                                    }

                                }
                            }
                            break;
                        case 2:
                            receiveCompleteButton.setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    // Non-center receiver in mode 2: only statuses 1 and 2 show anything; case 0
                    // deliberately shows nothing.
                    switch (status) {
                        case 0:
                            break;
                        case 1:
                            // meetStatus 0 offers the be-invited ignore/accept pair; 1 shows the
                            // reply button, usable and blue only when payflag is not 0.
                            if (payDetail.meetStatus.intValue() == 0) {
                                beInvitedCenterUndersolveLayout.setVisibility(View.VISIBLE);
                            } else if (payDetail.meetStatus.intValue() == 1) {
                                beInvitedReplyButton.setVisibility(View.VISIBLE);
                                if(payDetail.meetClinic.getPayflag().intValue()==0){
                                    beInvitedReplyButton.setTextColor(getResources().getColor(AppResources.color.ngr_textColorPrimary));
                                    beInvitedReplyButton.setEnabled(false);

                                }else{
                                    beInvitedReplyButton.setTextColor(getResources().getColor(AppResources.color.textColorBlue));
                                    beInvitedReplyButton.setEnabled(true);
                                }

                            }
                            break;
                        case 2:
                            receiveCompleteButton.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;

                    }
                }
            } else {
                // Receiver outside mode 2: 0 offers the ignore/acceptPayment pair, 1 the reply
                // button with whatever enabled state it last had, 2 the complete button, 7 the
                // refund review pair.
                switch (status) {
                    case 0:
                        //待接诊
                        consultationUndersolveLayout.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        beInvitedReplyButton.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        receiveCompleteButton.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        refundAuditingLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }


    /**
     * Resets visibility only: colours, enabled and clickable flags set by refreshButtons are left
     * as they were. Every view that refreshButtons can show is listed here, which is what lets it
     * start from a blank footer.
     */
    private void hideAllButtons() {
        receiveCompleteButton.setVisibility(View.GONE);
        groupUndersolveButton.setVisibility(View.GONE);
        applyCompleteButton.setVisibility(View.GONE);
        applyRejectLayout.setVisibility(View.GONE);
        applyCancelButton.setVisibility(View.GONE);
        applyUndersolveButton.setVisibility(View.GONE);
        applyUndersolveLayout2.setVisibility(View.GONE);
        receiveUndersolveLayout.setVisibility(View.GONE);
        groupUnsolveLayout.setVisibility(View.GONE);
        receiveCenterUndersolveLayout.setVisibility(View.GONE);
        completeCenterButton.setVisibility(View.GONE);
        beInvitedReplyButton.setVisibility(View.GONE);
        beInvitedCenterUndersolveLayout.setVisibility(View.GONE);
        applyPayLayout.setVisibility(View.GONE);
        cancelAndRefundButton.setVisibility(View.GONE);
        endAndRefundButton.setVisibility(View.GONE);
        refundAuditingLayout.setVisibility(View.GONE);
        invitePaymentText.setVisibility(View.GONE);
        consultationUndersolveLayout.setVisibility(View.GONE);
        processingRefundLayout.setVisibility(View.GONE);
    }

    /**
     * Receives the consultation on behalf of a consultation center through RequestHelper, sending
     * only the result id; the loading dialog is closed in both callbacks.
     */
    private void receiveCenterConsultation() {
        ReceiveMeetClinicForMeetCenterRequest req = new ReceiveMeetClinicForMeetCenterRequest();
        req.resultId = payDetail.resultId;
        LoadingDialog.show(getActivity());
        RequestHelper.request(req,
                new RequestHelper.StringCallback() {
                    @Override
                    public void onSuccess(String s) {
                        LoadingDialog.dismiss();
                        // Only the exact body text "true" counts as success; any other body,
                        // including an empty one, is reported with the receive-failed toast.
                        if (!TextUtils.isEmpty(s) && "true".equals(s)) {
                            EventBus.getDefault().post(new InformRefreshEvent());
                            // After a successful receive the doctor-selection screen opens for
                            // this consultation, scoped to the organ of the first invited doctor,
                            // so inDoctors must hold at least one entry with a doctor and organ
                            // set.
                            ConsultationCenterSelectDoctorActivity.start(getActivity(), payDetail.meetClinic.getMeetClinicId().intValue(), payDetail.inDoctors.get(0).doc.getOrgan().intValue(), 0, false);
                        } else {
                            ToastHolder.ToastUtil.show(getString(AppResources.string.ngr_consult_consulation_receive_failed));
                        }
                    }
                },
                new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int i, String s) {
                        LoadingDialog.dismiss();
                        ToastHolder.ToastUtil.show(getString(AppResources.string.ngr_consult_consulation_receive_failed));
                    }
                });
    }

    /**
     * Dispatches by view id. Branches that only open a screen act at once; network work and
     * confirmation dialogs are handed to the private methods below. Several branches finish the
     * host activity, either right after opening another screen or after a successful ignore.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.id.receive_complete_layout) {
            // receive_complete, apply_complete, apply_reject_right and apply_undersolve_right open
            // the same advice screen and differ only in the three boolean arguments, which are
            // passed through unchanged.
            ConsultationAdviceActivity.start(getActivity(), payDetail.patient, false, false,
                    payDetail.meetClinic.getMeetClinicId().intValue(), payDetail.meetClinicResultIds, false);
        } else if (id == AppResources.id.group_undersolve_layout) {
            // Opens the reply route with the whole consultation and result objects and paymentType
            // 1; receive_undersolve_right makes the same call.
            ARouter.getInstance().build("/consult/consultationReply")
                    .withSerializable("mMeetclinic", payDetail.meetClinic)
                    .withSerializable("mMeetclinicResult", meetClinicResult).withInt("paymentType", 1).navigation();
        } else if (id == AppResources.id.apply_complete_layout) {
            ConsultationAdviceActivity.start(getActivity(), payDetail.patient, false, true,
                    payDetail.meetClinic.getMeetClinicId().intValue(), payDetail.meetClinicResultIds, false);
        } else if (id == AppResources.id.apply_reject_left) {
            // Reopens the request screen for this consultation in the same requestMode, then
            // finishes the host activity; apply_cancel_layout does the same.
            ConsultationRequestActivity.launchWithType(getActivity(), payDetail.meetClinic.getMeetClinicId().intValue(), null, payDetail.meetClinic.requestMode.intValue());
            mActivity.finish();
        } else if (id == AppResources.id.apply_reject_right) {
            ConsultationAdviceActivity.start(getActivity(), payDetail.patient, false, true,
                    payDetail.meetClinic.getMeetClinicId().intValue(), payDetail.meetClinicResultIds, true);
        } else if (id == AppResources.id.apply_cancel_layout) {
            ConsultationRequestActivity.launchWithType(getActivity(), payDetail.meetClinic.getMeetClinicId().intValue(), null, payDetail.meetClinic.requestMode.intValue());
            mActivity.finish();
        } else if (id == AppResources.id.apply_undersolve_right) {
            ConsultationAdviceActivity.start(getActivity(), payDetail.patient, true, true,
                    payDetail.meetClinic.getMeetClinicId().intValue(), payDetail.meetClinicResultIds, false);
        } else if (id == AppResources.id.apply_undersolve_layout || id == AppResources.id.apply_undersolve_left) {
            //无操作
        } else if (id == AppResources.id.receive_undersolve_left) {//忽略
            // The ignore branches here and below open the reject screen with the consultation id,
            // the result id from updateData and the session id; some variants pass a fourth int, 0
            // or 1, which is handed over unchanged.
            ConsultationRejectActivity.start(getActivity(), payDetail.meetClinic.getMeetClinicId().intValue(), meetClinicResult.getMeetClinicResultId().intValue(), payDetail.meetClinic.getSessionID());
        } else if (id == AppResources.id.receive_undersolve_right) {
            ARouter.getInstance().build("/consult/consultationReply").withSerializable("mMeetclinic", payDetail.meetClinic).withSerializable("mMeetclinicResult", meetClinicResult).withInt("paymentType", 1).navigation();
        } else if (id == AppResources.id.group_unsolve_left) {//忽略
            // Ignores the task via IgnoreTask with bussType 2 and the result id; doctorId comes
            // from the static AppSession.doctorId, not the doctor field.
            IgnoreTask task = new IgnoreTask();
            task.doctorId = AppSession.doctorId;
            task.bussId = payDetail.resultId;
            task.bussType = 2;
            RequestHelper.request(task,
                    new RequestHelper.StringCallback() {
                        @Override
                        public void onSuccess(String s) {
                            if (!TextUtils.isEmpty(s) && "true".equals(s)) {
                                // A "true" body closes the host activity; any other body, or a
                                // transport failure, only shows the ignore-failed toast.
                                mActivity.finish();
                            } else {
                                ToastHolder.ToastUtil.show(getString(AppResources.string.ngr_consult_inquire_ignore_failed));
                            }
                        }
                    },
                    new RequestHelper.ObjectFailCallback() {
                        @Override
                        public void onFail(int i, String s) {
                            ToastHolder.ToastUtil.show(getString(AppResources.string.ngr_consult_inquire_ignore_failed));
                        }
                    });
        } else if (id == AppResources.id.group_unsolve_right) {//接诊
            // Builds a result carrying just the ids and the executing department, doctor and organ
            // from the session, then submits it; the outcome goes to payResultCallback or
            // payFailCallback.
            MeetClinicResult resultReq = new MeetClinicResult();
            resultReq.setMeetClinicResultId(meetClinicResult.getMeetClinicResultId());
            resultReq.setMeetClinicId(payDetail.meetClinic.getMeetClinicId());
            resultReq.setExeDepart(AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getDepartment());
            resultReq.setExeDoctor(doctor.getDoctorId());
            resultReq.setExeOrgan(doctor.getOrgan());
            ConsultResultSubmitAction action = new ConsultResultSubmitAction(mActivity, resultReq);
            action.setSuccessListener(payResultCallback);
            action.setFailCallback(payFailCallback);
            action.execute();
        } else if (id == AppResources.id.complete_consultation_center_layout) {
            completeMeetCenter();
        } else if (id == AppResources.id.receive_consultation_center_undersolve_left) {//忽略
            ConsultationRejectActivity.start(getActivity(), payDetail.meetClinic.getMeetClinicId().intValue(), meetClinicResult.getMeetClinicResultId().intValue(), payDetail.meetClinic.getSessionID());
        } else if (id == AppResources.id.receive_consultation_center_undersolve_right) {//接诊
            receiveCenterConsultation();
        } else if (id == AppResources.id.receive_beinvited_center_undersolve_right) {//接诊
            confirmBeInvite();
        } else if (id == AppResources.id.receive_beinvited_center_undersolve_left) {//忽略
            ConsultationRejectActivity.start(getActivity(), payDetail.meetClinic.getMeetClinicId().intValue(), meetClinicResult.getMeetClinicResultId().intValue(), payDetail.meetClinic.getSessionID(), 0);
        } else if (id == AppResources.id.receive_be_invited_reply_layout) {
            // In mode 2 the reply goes through receiveBeInvited, which calls judgeExecutionStatus
            // first and then receiveConsultation; other modes call receiveConsultation directly.
            if (payDetail.meetClinic.requestMode.intValue() == 2) {
                receiveBeInvited();
            } else {
                receiveConsultation();
            }
        } else if (id == AppResources.id.apply_pay_cancel_left) {//取消订单
            cancelConsultation();
        } else if (id == AppResources.id.apply_pay_right) {//支付
            showPayChannels();
        } else if (id == AppResources.id.apply_cancel_and_refund_layout) {//取消并退款
            // Cancel-and-refund opens its screen straight away with no confirmation dialog, unlike
            // end-and-refund below.
            ConsultationCancelOrEndActivity.start(getActivity(), true, false, payDetail.meetClinic.getMeetClinicId().intValue(), payDetail.meetClinic.requestMode.intValue(), "取消会诊并退款");
        } else if (id == AppResources.id.apply_end_and_refund_layout) {//发起结束并退款
            showEndConsultationDialog();
        } else if (id == AppResources.id.receive_refund_auditing_refuse) {//拒绝退款
            showRefuseRefundDialog();
        } else if (id == AppResources.id.receive_refund_auditing_agree) {//同意退款
            showAgreeRefundDialog();
        } else if (id == AppResources.id.btn_invite_payment) {//邀请付款
            showInvitePaymentDialog();
        } else if (id == AppResources.id.receive_consultation_undersolve_right) {//付款并接诊
            acceptPayment();
        } else if (id == AppResources.id.receive_consultation_undersolve_left) {//忽略
            ConsultationRejectActivity.start(getActivity(), payDetail.meetClinic.getMeetClinicId().intValue(), meetClinicResult.getMeetClinicResultId().intValue(), payDetail.meetClinic.getSessionID(), 1);
        } else if (id == AppResources.id.btn_disagree_refund) {//拒绝
            // Refusing a center refund sends type 0 at once, while agreeing first shows
            // showAgreeEndRefundDialog and then sends type 1.
            handleRefund(0);
        } else if (id == AppResources.id.btn_agree_refund) {//同意
            showAgreeEndRefundDialog();
        }
    }

    /**
     * The refresh is posted from onComplete, not onNext, so a stream that ends in an error never
     * posts it. Errors close the loading dialog and show the generic failure toast.
     */
    private void confirmBeInvite() {
        LoadingDialog.show(getActivity());
        // Marks the invitation accepted for the current result id, passing
        // bindUntilEvent(FragmentEvent.DESTROY) to RxTransformers.bindLifecycle so the stream is
        // tied to the fragment's lifetime.
        HttpClient.getInstance().create(ConsultationApi.class)
                .markAccepted(meetClinicResult.getMeetClinicResultId().intValue())
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.dismiss();
                        EventBus.getDefault().post(new InformRefreshEvent());
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        ToastHolder.ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_operation_failed), Config.mediumDelay);
                    }
                });
    }

    /***
     * 待接诊确认接诊付款
     */
    private void acceptPayment() {
        // Accept-and-pay for a pending consultation. The request body uses the first entry of
        // meetClinicResultIds, so the list must not be empty, plus the consultation id and the
        // logged-in doctor's organ, department and id read fresh from the session.
        LoadingDialog.show(getActivity());
        Doctor doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        PayMeetClinicAcceptRequestBean body = new PayMeetClinicAcceptRequestBean();
        body.meetClinicResultId = payDetail.meetClinicResultIds.get(0);
        body.meetClinicId = payDetail.meetClinic.getMeetClinicId();
        body.exeOrgan = doctor.getOrgan();
        body.exeDepart = doctor.getDepartment();
        body.exeDoctor = doctor.getDoctorId();
        HttpClient.getInstance()
                .create(ConsultationApi.class)
                .acceptPayment(body).compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean isSuccess) {
                        LoadingDialog.dismiss();
                        // true toasts success and posts a refresh; false only toasts the generic
                        // failure and does not refresh.
                        if (isSuccess) {
                            ToastHolder.ToastUtil.show(getString(AppResources.string.ngr_consult_consulation_receive_success));
                            EventBus.getDefault().post(new InformRefreshEvent());
                        } else {
                            ToastHolder.ToastUtil.show(getString(AppResources.string.ngr_consult_consultation_operation_failed));
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        // A server error with code 609 shows the server's message; any other
                        // ResponeThrowable code closes the dialog with no toast, and other
                        // throwables show the generic failure.
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ExceptionHandle.ResponeThrowable ex = (ExceptionHandle.ResponeThrowable) e;
                            // A null or empty message becomes "" so the toast is given an empty
                            // text rather than null.
                            String msg = StringUtils.isEmpty(ex.getMessage()) ? "" : ex.getMessage();
                            switch (ex.code) {
                                case 609: {
                                    ToastHolder.ToastUtil.show(msg, Config.mediumDelay);
                                    break;
                                }
                                default:
                                    break;
                            }
                        } else {
                            ToastHolder.ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_operation_failed), Config.mediumDelay);
                        }
                    }
                });
    }

    /**
     * Asks for confirmation before opening the end screen. Mode 2 uses an alert title, the
     * center-specific message and the sure label; other modes use no title, a different message
     * and the confirm label. Both then open ConsultationCancelOrEndActivity with the same two
     * false flags and a title literal that differs between the modes.
     */
    private void showEndConsultationDialog() {
        if (payDetail.meetClinic.requestMode.intValue() == 2) {
            CustomDialog.AlertDialogBuilder dialog = new CustomDialog.AlertDialogBuilder(getActivity());
            dialog.setTitle(AppResources.string.alert);
            dialog.setMessage(AppResources.string.ngr_consult_center_end_but_need_agree_hint);
            dialog.setNegativeButton(AppResources.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.setPositiveButton(AppResources.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    ConsultationCancelOrEndActivity.start(getActivity(), false, false, payDetail.meetClinic.getMeetClinicId().intValue(), payDetail.meetClinic.requestMode.intValue(), "结束会诊");
                }
            });
            dialog.create().show();
        } else {
            CustomDialog.AlertDialogBuilder dialog = new CustomDialog.AlertDialogBuilder(getActivity());
            dialog.setMessage(AppResources.string.ngr_consult_end_but_need_agree_hint);
            dialog.setNegativeButton(AppResources.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.setPositiveButton(AppResources.string.ngr_consult_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    ConsultationCancelOrEndActivity.start(getActivity(), false, false, payDetail.meetClinic.getMeetClinicId().intValue(), payDetail.meetClinic.requestMode.intValue(), "结束会诊并退款");
                }
            });
            dialog.create().show();
        }
    }

    /**
     * Success handler for the ConsultResultSubmitAction started by the accept branch of onClick.
     * The raw JSON body is searched for the literal text "code":200 or "code":609, so the match
     * depends on exact formatting: a body written with a space after the colon falls through to
     * the generic failure toast.
     */
    private ActionCallbacks.RequestSuccessListener payResultCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                // On 200 the refresh event is posted, a join-success toast is shown, and the
                // host's own meetClinicResult is updated with the executing department, doctor,
                // organ and exeStatus 1 before loadDetail reloads; the casts require the host to
                // be ConsultationPayDetailActivity and throw ClassCastException otherwise.
                EventBus.getDefault().post(new InformRefreshEvent());
                ToastHolder.ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_success_to_join), Config.shortDelay);
                ((ConsultationPayDetailActivity) mActivity).meetClinicResult.setExeDepart(AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getDepartment());
                ((ConsultationPayDetailActivity) mActivity).meetClinicResult.setExeDoctor(doctor.getDoctorId());
                ((ConsultationPayDetailActivity) mActivity).meetClinicResult.setExeOrgan(doctor.getOrgan());
                ((ConsultationPayDetailActivity) mActivity).meetClinicResult.setExeStatus(1);
                ((ConsultationPayDetailActivity) mActivity).loadDetail();
            } else if (responseInfo.result.indexOf("\"code\":609") != -1) {
                // Code 609 carries a message, so the body is read into BaseResponseMsg with the
                // shared Config.jsonMapper.
                BaseResponseMsg msg = null;
                ObjectMapper m = Config.jsonMapper;
                // JsonParseException and JsonMappingException are IOException subclasses, so they
                // must be caught before IOException; every catch just prints the trace and leaves
                // msg null.
                try {
                    msg = m.readValue(responseInfo.result, BaseResponseMsg.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If parsing failed nothing is shown. Otherwise a non-cancelable dialog shows the
                // server message and its only button finishes the host activity.
                if (msg != null) {
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(mActivity);
                    builder.setMessage(msg.getMsg());
                    builder.setCancelable(false).setNegativeButton(AppResources.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mActivity.finish();
                        }
                    }).create().show();
                }
            } else {
                ToastHolder.ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_operation_failed), Config.shortDelay);
            }
        }

    };

    /**
     * Posts a refresh when the body contains "code":200 and toasts the generic failure otherwise;
     * it does not close the screen.
     */
    private ActionCallbacks.RequestSuccessListener refreshCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                EventBus.getDefault().post(new InformRefreshEvent());
            } else {
                ToastHolder.ToastUtil.show(mActivity, AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
            }
        }
    };

    /**
     * Failure callback paired with payResultCallback; the code and message it receives are not
     * shown to the user.
     */
    private ActionCallbacks.FailCallback payFailCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int i, String s) {
            ToastHolder.ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_operation_failed), Config.shortDelay);
        }
    };

    /**
     * Like refreshCallback, but it also finishes the host activity after posting the refresh for a
     * 200 body.
     */
    private ActionCallbacks.RequestSuccessListener finishCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                EventBus.getDefault().post(new InformRefreshEvent());
                mActivity.finish();
            } else {
                ToastHolder.ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_operation_failed), Config.shortDelay);
            }
        }
    };

    /**
     * Generic failure toast that passes getActivity() explicitly; the code and message parameters
     * are ignored.
     */
    private ActionCallbacks.FailCallback failToastCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int i, String s) {
            ToastHolder.ToastUtil.show(getActivity(), AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
        }
    };

    /**
     * 完成会诊
     */
    private void completeMeetCenter() {
        // Completes the center consultation for this consultation and result id; success again
        // means the exact body "true", which posts a refresh.
        CompleteMeetClinicForMeetCenterRequest req = new CompleteMeetClinicForMeetCenterRequest();
        req.meetclinicId = payDetail.meetClinic.getMeetClinicId();
        req.resultId = payDetail.resultId;
        LoadingDialog.show(getActivity());
        RequestHelper.request(req,
                new RequestHelper.StringCallback() {
                    @Override
                    public void onSuccess(String s) {
                        LoadingDialog.dismiss();
                        if (!TextUtils.isEmpty(s) && "true".equals(s)) {
                            EventBus.getDefault().post(new InformRefreshEvent());
                        } else {
                            ToastHolder.ToastUtil.show(getString(AppResources.string.ngr_consult_consulation_complete_failed));
                        }
                    }
                },
                new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int i, String s) {
                        LoadingDialog.dismiss();
                        // Unlike the other RequestHelper failures in this class, the server's
                        // failure text is shown as it arrives.
                        ToastHolder.ToastUtil.show(s);
                    }
                });
    }

    /**
     * 取消会诊
     */
    private void cancelConsultation() {
        // Before opening the cancel screen the detail is fetched again for this consultation and
        // doctor (third argument 0), so the cancel screen is not opened from stale data. Example:
        // the footer was drawn at status -1 but the fresh detail says 0; the user gets the refresh
        // toast instead of the cancel screen.
        LoadingDialog.show(getActivity());
        HttpClient.getInstance()
                .create(ConsultationApi.class)
                .getPayDetail(payDetail.meetClinic.getMeetClinicId().intValue(), doctor.getDoctorId().intValue(), 0)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver<MeetClinicPayDetailResponse>() {
                    @Override
                    public void onNext(@NonNull MeetClinicPayDetailResponse detail) {
                        LoadingDialog.dismiss();
                        // The check reads status, not exeStatus, whatever the mode, and the cancel
                        // screen is started from the fresh detail's ids and requestMode rather
                        // than from payDetail.
                        if (detail.status == -1) {
                            ConsultationCancelOrEndActivity.start(getActivity(), true, false, detail.meetClinic.getMeetClinicId().intValue(), detail.meetClinic.requestMode.intValue(), "取消会诊");
                        } else {
                            ToastHolder.ToastUtil.show("该会诊单已有其他操作，请刷新", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        ToastHolder.ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_get_detail_fail), Config.mediumDelay);
                    }
                });

    }

    /**
     * Shown when no video session is reported; confirming still opens the reply route, passing the
     * result id as an int instead of the result object used by onClick's reply branches.
     */
    private void showNotYetVideoHint() {
        CustomDialog.AlertDialogBuilder dialog = new CustomDialog.AlertDialogBuilder(getActivity());

        dialog.setMessage(AppResources.string.ngr_consult_not_yet_video_hint);
        dialog.setPositiveButton(AppResources.string.ngr_consult_confirmation_reply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                ARouter.getInstance().build("/consult/consultationReply").withSerializable("mMeetclinic", payDetail.meetClinic).withInt("meetclinicResultId", payDetail.resultId).withInt("paymentType", 1).navigation();
            }
        });
        dialog.setNegativeButton(AppResources.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * EventBus calls this on the main thread because of its name. payDialog is dismissed only if
     * showPayChannels has created it. Other statuses are ignored.
     */
    public void onEventMainThread(PayStatusEvent event) {
        switch (event.status) {
            case 2:
                //支付成功
                if (payDialog != null) {
                    payDialog.dismiss();
                }
                // The refresh is posted whether or not a popup had been created.
                EventBus.getDefault().post(new InformRefreshEvent());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers on the default bus so onEventMainThread receives PayStatusEvent; the matching
        // unregister in onDestroy keeps registration tied to the fragment's lifetime rather than
        // its view's.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 拒绝退款dialog
     */
    private void showRefuseRefundDialog() {

        // Confirmation for refusing a refund; the positive button dismisses and calls
        // refuseRefund, the negative one only dismisses.
        CustomDialog.AlertDialogBuilder dialog = new CustomDialog.AlertDialogBuilder(getActivity());
        dialog.setMessage(AppResources.string.ngr_consult_confirm_refuse_refund_hint);
        dialog.setNegativeButton(AppResources.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.setPositiveButton(AppResources.string.ngr_consult_consultation_jujue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                refuseRefund();
            }
        });
        dialog.create().show();
    }

    /**
     * 同意退款dialog
     */
    private void showAgreeRefundDialog() {

        // Confirmation for agreeing to a refund; the positive button dismisses and calls
        // agreeRefund, the negative one only dismisses.
        CustomDialog.AlertDialogBuilder dialog = new CustomDialog.AlertDialogBuilder(getActivity());
        dialog.setMessage(AppResources.string.ngr_consult_confirm_agree_refund_hint);
        dialog.setNegativeButton(AppResources.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.setPositiveButton(AppResources.string.ngr_consult_agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                agreeRefund();
            }
        });
        dialog.create().show();
    }

    /**
     * 拒绝退款
     */
    private void refuseRefund() {
        // Refuses the refund for this consultation. onNext posts a refresh whatever Boolean the
        // server returned.
        LoadingDialog.show(getActivity());
        HttpClient.getInstance()
                .create(ConsultationApi.class)
                .refuseRefund(payDetail.meetClinic.getMeetClinicId().intValue())
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean s) {
                        LoadingDialog.dismiss();
                        EventBus.getDefault().post(new InformRefreshEvent());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        // Code 609 shows the server message and returns early; every other
                        // failure, from the server or not, reaches the generic toast below.
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ExceptionHandle.ResponeThrowable ex = (ExceptionHandle.ResponeThrowable) e;
                            String msg = StringUtils.isEmpty(ex.getMessage()) ? "" : ex.getMessage();
                            switch (ex.code) {
                                case 609: {
                                    ToastHolder.ToastUtil.show(getActivity(), msg, Config.shortDelay);
                                    return;
                                }
                                default:
                                    break;
                            }
                        }
                        ToastHolder.ToastUtil.show(getActivity(), AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
                    }
                });
    }

    /**
     * 同意退款
     */
    private void agreeRefund() {
        // Agrees to the refund, sending the consultation id, the result id and the logged-in
        // doctor's id; success and error handling match refuseRefund.
        LoadingDialog.show(getActivity());
        HttpClient.getInstance()
                .create(ConsultationApi.class)
                .agreeToRefund(payDetail.meetClinic.getMeetClinicId().intValue(), payDetail.resultId, doctor.getDoctorId().intValue())
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean s) {
                        LoadingDialog.dismiss();
                        EventBus.getDefault().post(new InformRefreshEvent());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ExceptionHandle.ResponeThrowable ex = (ExceptionHandle.ResponeThrowable) e;
                            String msg = StringUtils.isEmpty(ex.getMessage()) ? "" : ex.getMessage();
                            switch (ex.code) {
                                case 609: {
                                    ToastHolder.ToastUtil.show(getActivity(), msg, Config.shortDelay);
                                    return;
                                }
                                default:
                                    break;
                            }
                        }
                        ToastHolder.ToastUtil.show(getActivity(), AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
                    }
                });
    }

    /**
     * 回复会诊
     */
    private void receiveConsultation() {
        // Asks the server whether a video session has taken place for this consultation before
        // replying. true opens the reply route directly; false shows showNotYetVideoHint, which
        // lets the doctor confirm and open it anyway.
        LoadingDialog.show(getActivity());
        HttpClient.getInstance()
                .create(ConsultationApi.class)
                .hasVideoed(payDetail.meetClinic.getMeetClinicId().intValue())
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean isVideo) {
                        LoadingDialog.dismiss();
                        if (isVideo) {
                            ARouter.getInstance().build("/consult/consultationReply").withSerializable("mMeetclinic", payDetail.meetClinic).withInt("meetclinicResultId", payDetail.resultId).withInt("paymentType", 1).navigation();
                        } else {
                            showNotYetVideoHint();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        ToastHolder.ToastUtil.show(getString(AppResources.string.ngr_consult_consultation_operation_failed));
                    }
                });
    }

    /**
     * 显示支付方式
     */
    private void showPayChannels() {
        // Loads the pay channels allowed for this consultation and offers them in a
        // PayChannelPopup. A null or empty response still opens a popup, with an empty channel
        // list.
        LoadingDialog.show(getActivity());
        HttpClient.getInstance()
                .create(ConsultationApi.class)
                .getPayChannels(payDetail.meetClinic.getMeetClinicId())
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<PayChannelResponse>>() {
                    @Override
                    public void onNext(@NonNull ArrayList<PayChannelResponse> payChannelResponse) {
                        LoadingDialog.dismiss();
                        // Only each channel's payWay string is passed on; a new popup replaces
                        // payDialog on every call.
                        ArrayList<String> hasDoctorPayChannel = new ArrayList<>();
                        if (CollectionUtils.isNotEmpty(payChannelResponse)) {
                            for (PayChannelResponse item : payChannelResponse
                                    ) {
                                hasDoctorPayChannel.add(item.payWay);
                            }
                        }
                        payDialog = new PayChannelPopup(getActivity(), hasDoctorPayChannel, false);
                        payDialog.setOnPayClickListener(new PayChannelPopup.OnPayClickListener() {
                            @Override
                            public void onClick(View view, String payway) {

                                // Picking a channel opens the QR payment route with the
                                // consultation id as a string, payFrom 1, the chosen payway, the
                                // cost formatted by PriceUtils and the patient. The popup itself
                                // stays open until a PayStatusEvent with status 2 dismisses it.
                                ARouter.getInstance().build("/lib/payQrcode").withString("telClinicId", String.valueOf(payDetail.meetClinic.getMeetClinicId())).withInt("payFrom", 1).withString("payway", payway).withString("price", PriceUtils.format(payDetail.meetClinic.getMeetClinicCost().doubleValue())).withSerializable("patient", payDetail.patient).navigation();
                            }
                        });
                        payDialog.setPayButtonText(getString(AppResources.string.ngr_consult_immediate_payment));
                        payDialog.show();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        // Any ResponeThrowable shows its own message, possibly an empty one; other
                        // throwables show the generic failure.
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ExceptionHandle.ResponeThrowable ex = (ExceptionHandle.ResponeThrowable) e;
                            String msg = StringUtils.isEmpty(ex.getMessage()) ? "" : ex.getMessage();
                            ToastHolder.ToastUtil.show(msg, Config.mediumDelay);
                        } else {
                            ToastHolder.ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_operation_failed), Config.mediumDelay);
                        }
                    }
                });
    }

    //提示邀请方支付dialog
    private void showInvitePaymentDialog() {
        // Confirmation before inviting the requesting side to pay; its title, message and button
        // texts are literals rather than resources. Confirming calls requestInvitePayment.
        new CustomDialog.AlertDialogBuilder(getActivity())
                .setTitle("确认通知")
                .setMessage("邀请付款后参与医生不可更改，确认通知吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestInvitePayment();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    //提示邀请方支付
    private void requestInvitePayment() {
        // Sends the payment invitation for this consultation.
        LoadingDialog.show(getActivity());
        HttpClient.getInstance()
                .create(ConsultationApi.class)
                .inviteRequestDocPay(payDetail.meetClinic.getMeetClinicId())
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver<ResponseWraper<Boolean>>() {
                    @Override
                    public void onNext(ResponseWraper<Boolean> responseWraper) {
                        LoadingDialog.dismiss();
                        // A refresh is posted after either toast, so the footer redraws even when
                        // the invitation did not succeed.
                        if (responseWraper.body) {
                            ToastHolder.ToastUtil.show("已成功邀请对方付款");
                        } else {
                            ToastHolder.ToastUtil.show("邀请对方付款失败");
                        }
                        EventBus.getDefault().post(new InformRefreshEvent());
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        // The throwable's own message is toasted with no fallback text.
                        ToastHolder.ToastUtil.show(e.getMessage());
                    }
                });
    }

    //同意邀请方结束并退款
    private void showAgreeEndRefundDialog() {
        // Confirmation for agreeing to end and refund; confirming calls handleRefund(1),
        // cancelling only dismisses.
        new CustomDialog.AlertDialogBuilder(getActivity())
                .setMessage("你确定同意结束会诊并退款吗？")
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handleRefund(1);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /***
     * @param type 0拒绝 1同意
     */
    private void handleRefund(final int type) {
        LoadingDialog.show(getActivity());
        HttpClient.getInstance()
                .create(ConsultationApi.class)
                .approveCenterRefund(payDetail.meetClinic.getMeetClinicId().intValue(), type, AppSession.doctor.getDoctorId().intValue())
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean success) {
                        LoadingDialog.dismiss();
                        EventBus.getDefault().post(new InformRefreshEvent());
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        // A throwable that is not a ResponeThrowable shows the generic failure
                        // toast.
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ExceptionHandle.ResponeThrowable ex = (ExceptionHandle.ResponeThrowable) e;
                            String msg = StringUtils.isEmpty(ex.getMessage()) ? "" : ex.getMessage();
                            // Code 609 shows the server's message; any other server code falls
                            // back to the generic failure.
                            switch (ex.code) {
                                case 609:
                                    ToastHolder.ToastUtil.show(msg, Config.mediumDelay);
                                    break;
                                default:
                                    ToastHolder.ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_operation_failed), Config.mediumDelay);
                                    break;
                            }
                        } else {
                            ToastHolder.ToastUtil.show(getText(AppResources.string.ngr_consult_consultation_operation_failed), Config.mediumDelay);
                        }

                    }
                });

    }


    /**
     * Mode 2 reply path: calls judgeExecutionStatus with the current result id and 7, then
     * continues with the video check in receiveConsultation. The Boolean reply is not inspected,
     * so receiveConsultation runs after any successful response.
     */
    private void receiveBeInvited() {
        LoadingDialog.show(getActivity());
        HttpClient.getInstance()
                .create(ConsultationApi.class)
                .judgeExecutionStatus(meetClinicResult.getMeetClinicResultId().intValue(), 7)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean s) {
                        // This dialog is closed first; receiveConsultation shows and dismisses its
                        // own loading dialog.
                        LoadingDialog.dismiss();
                        receiveConsultation();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        // Failures toast the throwable's message and stop there;
                        // receiveConsultation is not called.
                        ToastHolder.ToastUtil.show(e.getMessage());
                    }
                });
    }
}
