/*
 * Runs the doctor-side group chat screen for a multi-doctor consultation and hangs consultation
 * actions around the embedded chat fragment. The intent carries the chat user id and consultation
 * id. Each onResume re-fetches the consultation detail, which drives several things: the header
 * title, the patient summary, the action-bar buttons, and a white mask that blocks the screen's
 * bottom area when the group is disabled. Most click handlers read the cached detail and refuse to
 * act while it is still null. The fragment calls back into this activity for the phone-call,
 * doctor-selection, transfer, phrasebook and video-meeting features. Outgoing messages get sender
 * attributes and are reported to the server.
 */
package com.syteza.ngaridoctor.consultation.yj;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.popup.ActionPopupWindow;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ConsultResultSubmitAction;
import com.syteza.ngaridoctor.action.SdkCallbackRequest;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.consultation.payment.ConsultationPayDetailActivity;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.syteza.ngaridoctor.http.response.MeetingIsValidResponse;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.http.response.VideoCallMeetingAinemoResponse;
import com.syteza.ngaridoctor.publicmodule.ExamNavPopWindow;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.ui.ChatFragment;
import com.hyphenate.easeui.ui.PhrasebookActivity;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.nemo.module.EndPoint;
import com.normeno.nemo.module.InviteBean;
import com.normeno.nemo.module.Session;
import com.normeno.videochat.MeetClinicCallback;
import com.normeno.videochat.NemoVideoActivity;
import com.normeno.videochat.VideoChatManager;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.base.RelationLabel;
import eh.entity.bus.MeetClinicResult;
import eh.entity.mpi.Patient;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered with ARouter under "/consult/chat_yj" and implements every listener interface of
 * ChatFragment, so it can pass itself to the fragment for message hooks, extend-menu items and
 * video calls. Callers can either route through ARouter or use launch(), which fills the extras
 * this class and the fragment read.
 */
@Route(path = "/consult/chat_yj")
public class ChatActivity extends SysFragmentActivity implements ChatFragment.ChatFragmentHelper, ChatFragment.InspectListener, ChatFragment.PhrasebookListener, ChatFragment.TransferListener, ChatFragment.VideoCallListener {
    /**
     * Consultation id read from the "mMeetClinicId" extra; it is 0 when the extra is absent. It
     * keys every server call and the outgoing message attributes.
     */
    int meetClinicId;
    /**
     * Chat conversation id from the "userId" extra. onNewIntent compares it with the incoming
     * intent to decide whether to reuse this instance.
     */
    String userId;
    /**
     * Latest consultation detail from loadDetail. It stays null until the first response arrives,
     * and most click handlers guard on that.
     */
    MeetClinicDetailResponse detail;
    /**
     * Static handle to the live screen. It is set in onCreate after the login check and cleared in
     * onDestroy, so it is null whenever no instance has finished onCreate.
     */
    public static ChatActivity instance;

    /**
     * Starts the chat as a group conversation ("chatType" 2, "bussType" "1") for one consultation.
     * meetClinicResult is optional and is only put into the extras when it is non-null, so the
     * receiving side then reads it back as null.
     */
    public static void launch(Context context,String userId, int meetclinicId,  MeetClinicResult meetClinicResult) {

        // With an empty conversation id nothing is started; the call only logs and returns.
        if (TextUtils.isEmpty(userId)) {
            LogUtils.i("环信id为空");
            return;
        }

        LogUtils.e("环信 ================" + userId);
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("chatType", 2);
        intent.putExtra("bussType", "1");
        intent.putExtra("mMeetClinicId", meetclinicId);
        if (meetClinicResult != null) {
            intent.putExtra("mMeetclinicResult", meetClinicResult);
        }
        context.startActivity(intent);
    }
/**
 * Dispatches clicks on the patient header views registered in bindViews. Every branch except the
 * collapse toggle dereferences detail, so a toast replaces the action until loadDetail has
 * succeeded.
 */
@Override
    public void onClick(View v) {
    int i = v.getId();
    // The toggle only changes local view state, so it is the one click allowed before the detail
    // arrives.
    if (detail == null && i != R.id.ll_toggle) {
        ToastUtil.show(getText(R.string.ngr_consult_consultation_get_detail_fail), Config.mediumDelay);
        return;
    }
    if (i == R.id.tv_consultation_order) {
        ConsultationDetailActivity.startWithFlags(this, detail.meetClinic.getMeetClinicId(), detail.resultId, true, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    } else if (i == R.id.ll_toggle) {
        // Flips the patient panel between visible and gone and swaps the arrow drawable to match.
        // hideTopview uses the same collapsed state.
        if (patientInfoLayout.getVisibility() == View.VISIBLE) {
            patientInfoLayout.setVisibility(View.GONE);
            toggleArrow.setBackgroundResource(R.drawable.arrowdown);
        } else {//  不可见
            patientInfoLayout.setVisibility(View.VISIBLE);
            toggleArrow.setBackgroundResource(R.drawable.arrowup);
        }

    } else if (i == R.id.patientImg) {
        PatientAvatarLoader.startPatientInfo(getActivity(), detail.patient.getMpiId(), false);

    } else if (i == R.id.ll_emr) {
        ARouter.getInstance().build("/emr/main").withSerializable("patient", detail.patient).navigation(getActivity());

    } else if (i == R.id.ll_meetClinic_detail) {
        // Opens the consultation detail route with an explicit null result and
        // passFromEaseUI=false. This is a different path from the tv_consultation_order branch,
        // which starts ConsultationDetailActivity with clear-top flags.
        ARouter.getInstance().build("/consult/detail_yj").withInt("meetclinicId", detail.meetClinic.getMeetClinicId()).withSerializable("meetclinicResult", (Serializable) null).withBoolean("passFromEaseUI", false).navigation(getActivity());
    } }
    /**
     * Optional result passed through launch(). showPhoneDialog prefers its exe status over
     * detail.status when working out which numbers to offer.
     */
    MeetClinicResult meetClinicResult;

    /**
     * Records which flow started the doctor picker: 0 comes from the extend-menu item 4 and 1 from
     * goToTransfer. routeDoctor reads it when the picker reports the chosen doctor back through
     * the event bus.
     */
    private int pendingAction;
    /**
     * Set to 1 when the consultation's ischarge equals 1, otherwise 0. It picks between the paid
     * and free variants of the action buttons, the detail screens and the phone dialogs.
     */
    private int paymentType;
    private LinearLayout patientInfoLayout;
    private ImageView toggleArrow;
    private ImageView patientImage;

    private TextView patientNameView;
    private TextView sexView;
    private TextView ageView;
    private TextView payTypeView;
    private TagFlowLayout patientTagLayout;

    /**
     * Success handler for completeResult's submit action. It only closes the loading dialog that
     * completeResult opens right after send.
     */
    private ActionCallbacks.RequestSuccessListener successCallback =
            new ActionCallbacks.RequestSuccessListener() {

                @Override
                public void processSuccess(ResponseInfo<String> responseInfo) {
                    LoadingDialog.dismiss();
                }
            };

    /**
     * Failure handler for the completeResult submit. It closes the loading dialog and shows no
     * message.
     */
    private ActionCallbacks.FailCallback cancelFailCallback =
            new ActionCallbacks.FailCallback() {

                @Override
                public void processFail(int errorCode, String errorMessage) {
                    LoadingDialog.dismiss();
                }
            };

    /**
     * Failure handler for the phone call-back request sent from the phone dialogs. It closes the
     * "calling" loading dialog and shows the call-failed toast.
     */
    private ActionCallbacks.FailCallback callFailCallback =
            new ActionCallbacks.FailCallback() {

                @Override
                public void processFail(int errorCode, String errorMessage) {
                    LoadingDialog.dismiss();
                    ToastUtil.show(getText(R.string.ngr_consult_consultation_call_fail), Config.shortDelay);
                }
            };

    /**
     * Success handler for the phone call-back request. The HTTP round trip succeeding is not
     * enough on its own; the body is inspected as well.
     */
    private ActionCallbacks.RequestSuccessListener callOkCallback =
            new ActionCallbacks.RequestSuccessListener() {

                @Override
                public void processSuccess(ResponseInfo<String> responseInfo) {

                    LoadingDialog.dismiss();
                    // Looks for the literal substring "code":200 in the raw response text. Any
                    // other body, including valid JSON with different spacing, gets the failure
                    // toast.
                    if (responseInfo.result.indexOf("\"code\":200") != -1) {
                        ToastUtil.show(getText(R.string.ngr_consult_consultation_call_ok_hint), Config.shortDelay);
                    } else {
                        ToastUtil.show(getText(R.string.ngr_consult_consultation_call_fail), Config.shortDelay);
                    }
                }
            };
    /**
     * White overlay added to mHintView and pinned to the bottom. refreshMaskView shows or hides
     * it, and its empty click listener keeps taps from reaching the views beneath it.
     */
    private View maskView;
    /**
     * Logged-in doctor captured once in onCreate. showDoctorPhoneDialog uses it for the requester
     * check and as the caller's own number.
     */
    private Doctor doctor;

    /**
     * Sets up the screen in a fixed order. It checks the login, reads the intent, inflates the
     * mask, takes the title from the last local message, binds the header views, and then
     * subscribes to doctor-selection events until destroy. The network loads happen later, in
     * onResume.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When the login check fails, setup stops here. No layout is set, instance is not assigned
        // and nothing is subscribed.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        setContentViewWithHintActionBar(R.layout.ngr_consult_activity_consult_chat_yj);
        doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        instance = this;
        meetClinicId = getIntent().getIntExtra("mMeetClinicId", 0);
        // Puts the consultation id into the static ConnectionInfo.counter, which the video chat
        // code can read without a reference to this activity.
        ConnectionInfo.counter = meetClinicId;
        // getExtras() is dereferenced directly, so the activity must be started with extras.
        // launch() always provides them.
        userId = getIntent().getExtras().getString("userId");
        meetClinicResult = (MeetClinicResult) getIntent().getExtras().getSerializable("mMeetclinicResult");

        LogUtils.e("" + userId);

        // The view is inflated against mHintView without being attached, so the inflater produces
        // layout params of the parent's type. The FrameLayout.LayoutParams cast below depends on
        // that.
        maskView = LayoutInflater.from(this).inflate(R.layout.ngr_consult_layout_chat_consultation_maskview, mHintView, false);
        maskView.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) maskView.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        // swallow clicks so the views below the mask stay inactive
        maskView.setOnClickListener(
                new InternalClickListener() {

                    @Override
                    public void onClickInternal(View v) {
                    }
                });
        maskView.setLayoutParams(layoutParams);
        // The mask is added to the view tree but stays hidden until refreshMaskView learns whether
        // the group is enabled.
        mHintView.addView(maskView);
        maskView.setVisibility(View.GONE);

        // Fetches the group conversation, passing true so it is created when absent, and takes its
        // most recent local message. A brand-new conversation returns null, and the title is then
        // filled later from the patient's name.
        EMMessage localMsg =
                EMClient.getInstance()
                        .chatManager()
                        .getConversation(userId, EMConversation.EMConversationType.GroupChat, true)
                        .getLastMessage();
        if (localMsg != null) {

            // Each outgoing message carries a "groupName" attribute (see onSetMessageAttributes),
            // so the last message is a local source for the title before the network responds.
            groupName = localMsg.getStringAttribute("groupName", "");
            mHintView.getActionBar().setTitle(groupName);
        }
        bindViews();

        // The subscription lives until ActivityEvent.DESTROY. Any DoctorSelectListener event
        // posted while this screen exists is routed by pendingAction, including events from picker
        // screens started elsewhere.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {

            @Override
            public void onDoctorSelected(Doctor doctor) {
                routeDoctor(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
    }

    /**
     * Looks up the patient header views once. fillPatientInfo, hideTopview and the toggle branch
     * of onClick all use these references afterwards.
     */
    private void bindViews() {
        patientInfoLayout = (LinearLayout) findViewById(R.id.ll_patient_info);
        toggleArrow = (ImageView) findViewById(R.id.iv_toggle);
        patientImage = (ImageView) findViewById(R.id.patientImg);

        patientNameView = (TextView) findViewById(R.id.tv_patientName);
        sexView = (TextView) findViewById(R.id.tv_sex);
        ageView = (TextView) findViewById(R.id.tv_age);
        payTypeView = (TextView) findViewById(R.id.tv_pay_type);
        patientTagLayout = (TagFlowLayout) findViewById(R.id.patient_tag);

        // Routes clicks on these ids to onClick. tv_consultation_order is not in the list, so its
        // branch in onClick only runs if something else registers that view.
        setClickableItems(R.id.ll_patient_info, R.id.ll_toggle, R.id.patientImg, R.id.ll_emr, R.id.ll_meetClinic_detail);
    }

    /**
     * Continues a doctor-picker flow once a doctor has been chosen. The branch is chosen by
     * pendingAction: 0 goes to the appointment-source screen with KEY_DATA_INTEGER 4, and 1 goes
     * to choosing a transfer date. Both read detail.patient, so detail must already be loaded.
     */
    private void routeDoctor(Doctor doctor) {
        if (pendingAction == 0) {

            ARouter.getInstance().build("/select/appointsource").withSerializable("patient", detail.patient).withSerializable("KEY_DATA_SERIALIZABLE", doctor).withSerializable("KEY_DATA_INTEGER", 4).navigation(getActivity());
        } else if (pendingAction == 1) {
            ARouter.getInstance().build(
                    "/transfer/choosetransferdate").withSerializable("doctor", doctor).withSerializable("patient", detail.patient).withSerializable("clearTopClassName", ChatActivity.class.getName()).navigation(getActivity());
        }
    }

    /**
     * Refreshes on every resume, so the data is reloaded after returning from the cancel, end,
     * reply and detail screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshMaskView();
        // Buttons from the previous detail are removed before the reload, so stale actions cannot
        // be tapped while the new detail is loading.
        mHintView.getActionBar().removeAllActions();
        loadDetail();
    }

    /**
     * Asks the server whether the consultation group is still enabled. The answer decides whether
     * the mask covers the screen's bottom area. Errors show the throwable's message and leave the
     * mask as it was.
     */
    private void refreshMaskView() {
        LoadingDialog.show(getActivity());

        HttpClient.getInstance().create(ConsultationApi.class).isGroupEnabled(meetClinicId).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<Boolean>() {

            @Override
            public void onNext(@NonNull Boolean value) {
                LoadingDialog.dismiss();

                // true hides the mask and false shows it, which blocks the covered area for
                // consultations whose group is no longer enabled.
                if (value) {
                    maskView.setVisibility(View.GONE);
                } else {
                    maskView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable t) {
                LoadingDialog.dismiss();
                ToastUtil.show(t.getMessage());
            }
        });
    }

    /**
     * Always clears the action bar first. New buttons are added only when the caller passes true.
     */
    private void refreshActionBar(boolean havePendding) {
        mHintView.getActionBar().removeAllActions();
        if (havePendding) {
            updateActionButtons();
        }
    }

    /**
     * Chooses which action-bar buttons to show from two things: whether the logged-in doctor
     * requested the consultation, and paymentType. It also may auto-submit a result. It is only
     * reached for status 0 or 1, through updateActionBarState.
     */
    private void updateActionButtons() {

        // Compares the requesting doctor id with the logged-in doctor's id using int values, so
        // two equal boxed Integers match even if they are different objects.
        if (detail.meetClinic.getRequestDoctor().intValue() == AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId().intValue()) {
            // Paid requester: status 0 opens the cancel-and-refund screen and status 1 opens the
            // end-and-refund screen. Both go through ConsultationCancelOrEndActivity with its
            // second flag false.
            if (paymentType == 1) {
                if (detail.status == 0) {
                    mHintView.getActionBar().addAction(
                            new ActionbarFrameLayout.TextAction(getString(R.string.ngr_consult_consultation_quxiaohuizhen)) {

                                @Override
                                public void performAction(View view) {
                                    ConsultationCancelOrEndActivity.start(getActivity(), true, false, detail.meetClinic.getMeetClinicId(), "取消会诊并退款");
                                }
                            });
                } else if (detail.status == 1) {
                    mHintView.getActionBar().addAction(
                            new ActionbarFrameLayout.TextAction(getString(R.string.ngr_consult_consultation_jieshuhuizhen)) {

                                @Override
                                public void performAction(View view) {
                                    ConsultationCancelOrEndActivity.start(getActivity(), false, false, detail.meetClinic.getMeetClinicId(), "结束会诊并退款");
                                }
                            });
                }
            } else {
                // Free requester: status 0 cancels through cancelConsultation, which re-checks the
                // status first, and status 1 opens the end screen with the second flag true.
                if (detail.status == 0) {
                    mHintView.getActionBar().addAction(
                            new ActionbarFrameLayout.TextAction("取消会诊") {

                                @Override
                                public void performAction(View view) {
                                    cancelConsultation();
                                }
                            });
                } else if (detail.status == 1) {
                    mHintView.getActionBar().addAction(
                            new ActionbarFrameLayout.TextAction("结束会诊") {

                                @Override
                                public void performAction(View view) {
                                    ConsultationCancelOrEndActivity.start(getActivity(), false, true, detail.meetClinic.getMeetClinicId(), "结束会诊");
                                }
                            });
                }
            }
        } else {
            // Invited doctor: a meetCenter consultation gets no buttons. This early return also
            // skips the completeResult check at the end.
            if (detail.meetCenter) {

                return;
            }
            // Invited doctor with requestMode 2 and meetStatus 0 or 2 gets no buttons and no
            // auto-submit. A null meetStatus does not trigger this return.
            if (detail.meetClinic.requestMode == 2 && (detail.meetStatus != null && (detail.meetStatus == 0 || detail.meetStatus == 2))) {

                return;
            }
            // Paid invited doctor: since this method only runs for status 0 or 1, "status != 0"
            // here means status 1. The reply then goes through replyConsultation's video check.
            if (paymentType == 1) {
                if (detail.status != 0) {
                    mHintView.getActionBar().addAction(
                            new ActionbarFrameLayout.TextAction("回复意见") {

                                @Override
                                public void performAction(View view) {
                                    replyConsultation();
                                }
                            });
                }
            } else {
                // Free invited doctor at status 1 goes straight to the reply screen and skips the
                // video check used for paid consultations.
                if (detail.status == 1) {
                    mHintView.getActionBar().addAction(
                            new ActionbarFrameLayout.TextAction("回复意见") {

                                @Override
                                public void performAction(View view) {
                                    ARouter.getInstance().build("/consult/consultationReply_yj")
                                            .withSerializable("mMeetclinic", detail.meetClinic)
                                            .withInt("meetclinicResultId", detail.resultId)
                                            .withInt("paymentType", paymentType)
                                            .navigation();
                                }
                            });
                }
            }
        }

        // Auto-submits a result when this doctor holds one (resultId non-zero), it is not a team
        // consultation, the status is still 0 and the consultation is free. Because the detail is
        // reloaded on each resume, the submit is sent on every resume while these conditions hold.
        if (detail.resultId != 0 && !detail.team
                &&
                detail.status == 0 && paymentType != 1) {
            completeResult();
        }
    }

    /**
     * Re-fetches the detail before allowing cancellation. The cancel screen opens only if the
     * server still reports status 0; otherwise the doctor is told someone else has already acted
     * on it.
     */
    private void cancelConsultation() {
        LoadingDialog.show(this);
        HttpClient.getInstance().create(ConsultationApi.class).getConsultationDetail(detail.meetClinic.getMeetClinicId(), AppSession.doctor.getDoctorId(), 0, 0).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<MeetClinicDetailResponse>() {

            @Override
            public void onNext(@NonNull MeetClinicDetailResponse response) {
                LoadingDialog.dismiss();
                // The fresh response is only used for this check and is not stored. The cached
                // detail still supplies the id passed to the cancel screen.
                if (response.status == 0) {
                    ConsultationCancelOrEndActivity.start(getActivity(), true, true, detail.meetClinic.getMeetClinicId(), "取消会诊");
                } else {
                    ToastUtil.show("该会诊单已有其他操作，请刷新", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(Throwable t) {
                LoadingDialog.dismiss();
                ToastUtil.show(t.getMessage(), Config.mediumDelay);
            }
        });
    }

    /**
     * Builds a MeetClinicResult for this doctor from the cached detail and session (result id,
     * consultation id, department, doctor, organ) and submits it through
     * ConsultResultSubmitAction.
     */
    private void completeResult() {
        MeetClinicResult meetClinicResult = new MeetClinicResult();
        meetClinicResult.setMeetClinicResultId(detail.resultId);
        meetClinicResult.setMeetClinicId(detail.meetClinic.getMeetClinicId());
        meetClinicResult.setExeDepart(AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getDepartment());
        meetClinicResult.setExeDoctor(AppSession.doctor.getDoctorId());
        meetClinicResult.setExeOrgan(AppSession.doctor.getOrgan());
        ConsultResultSubmitAction action = new ConsultResultSubmitAction(this, meetClinicResult);
        action.setSuccessListener(successCallback);
        action.setFailCallback(cancelFailCallback);
        action.send();
        // The loading dialog is shown after send() is called. successCallback or
        // cancelFailCallback closes it when the action completes.
        LoadingDialog.show(this);
    }

    /**
     * Loads the consultation detail for this doctor. A successful response replaces the cached
     * detail, then recomputes paymentType, the fallback title, the action bar and the patient
     * header, in that order.
     */
    private void loadDetail() {
        LoadingDialog.show(this);
        HttpClient.getInstance().create(ConsultationApi.class).getConsultationDetail(meetClinicId, AppSession.doctor.getDoctorId(), 0, 0).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<MeetClinicDetailResponse>() {

            @Override
            public void onNext(@NonNull MeetClinicDetailResponse datas) {
                LoadingDialog.dismiss();
                ChatActivity.this.detail = datas;
                // Integer.valueOf(1).equals(...) is null-safe. For example, ischarge null gives 0,
                // 1 gives 1, and 2 gives 0.
                paymentType = Integer.valueOf(1).equals(detail.meetClinic.getIscharge()) ? 1 : 0;
                // The title from the last chat message takes priority. The patient-name title is
                // used only when none was found.
                if (TextUtils.isEmpty(groupName)) {

                    groupName = detail.patient.getPatientName() + "的会诊";
                    mHintView.getActionBar().setTitle(groupName);
                }
                // The action bar must be rebuilt after paymentType is set, because
                // updateActionButtons branches on it.
                updateActionBarState();
                fillPatientInfo();
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
                ToastUtil.show(e.getMessage(), Config.mediumDelay);
            }
        });
    }

    /**
     * Title shown in the action bar and sent as the "groupName" attribute on each outgoing
     * message. It stays null until it is found either from history or from the detail.
     */
    private String groupName;

    /**
     * Creates the chat fragment from the activity's own extras and registers this activity for
     * every fragment listener. The fragment needs these callbacks for the extend menu, message
     * hooks and video features.
     */
    @Override
    public Fragment initRootFragment() {
        chatFragment = new ChatFragment();
        Bundle bundle = getIntent().getExtras();
        // Adds the consultation id as the string "meetclinicid" for the fragment. It is read again
        // from the intent with the same 0 default used in onCreate.
        bundle.putString("meetclinicid", String.valueOf(getIntent().getIntExtra("mMeetClinicId", 0)));
        chatFragment.setArguments(bundle);
        chatFragment.setPhrasebookListener(this);
        chatFragment.setVideoCallListener(this);
        chatFragment.setTransferListener(this);
        chatFragment.setChatFragmentListener(this);
        chatFragment.setInspectListener(this);
        return chatFragment;
    }

    /**
     * Clears the static handle so nothing keeps a reference to a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Decides what to do with an intent delivered to the existing instance. A clear-top return is
     * ignored entirely. An intent for the same conversation goes to super. An intent for another
     * conversation finishes this screen and starts a fresh one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Intents marked ngr_flag_clear_top return here without calling super, so the current chat
        // stays exactly as it was.
        if (intent.getBooleanExtra("ngr_flag_clear_top", false)) {
            return;
        }

        String newUser = intent.getStringExtra("userId");
        // userId was set in onCreate, so this equals() call assumes onCreate got past the login
        // check. A null newUser counts as a different conversation.
        if (userId.equals(newUser)) {
            super.onNewIntent(intent);
        } else {
            // The screen is finished before the new intent is started, so the old conversation
            // does not stay underneath the new one.
            finish();
            startActivity(intent);
        }
    }

    /**
     * Back handling is handed entirely to the fragment. super is not called here, so the fragment
     * decides whether the screen closes.
     */
    @Override
    public void onBackPressed() {
        chatFragment.onBackPressed();
    }

    /**
     * Stamps each outgoing message with the sender's profile, the consultation id as busId,
     * busType "25", the group name, and a push-notification extension. It then reports the message
     * to the server.
     */
    @Override
    public void onSetMessageAttributes(EMMessage message) {
        //设置头像、名字
        Doctor doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        // A missing photo becomes an empty string, so the avatar attribute is always set. Other
        // null values are dropped by setMessageAttribute.
        setMessageAttribute(message, "avatar", doctor.getPhoto() == null ? "" : String.valueOf(doctor.getPhoto()));
        setMessageAttribute(message, "busId", meetClinicId + "");
        setMessageAttribute(message, "gender", doctor.getGender());
        setMessageAttribute(message, "busType", "25");
        setMessageAttribute(message, "groupName", groupName);
        setMessageAttribute(message, "name", doctor.getName());
        // Builds a one-field JSON object, {"em_push_title": <ticker text>}, using Jackson's
        // streaming generator and stores it as the "em_apns_ext" string attribute.
        JsonFactory jsonFactory = JsonParse.getInstance().getJsonFactory();
        try {
            StringWriter writer = new StringWriter();
            JsonGenerator jsonGenerator = jsonFactory.createGenerator(writer);
            jsonGenerator.writeStartObject();
            jsonGenerator.writeStringField("em_push_title", EaseUI.getInstance().getNotifier().getTickerNotifyText(message));
            jsonGenerator.writeEndObject();
            jsonGenerator.close();
            setMessageAttribute(message, "em_apns_ext", writer.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        reportMessage(message);
    }

    /**
     * Sets a string attribute only when the value is non-null. A null name, gender or group name
     * therefore leaves that key absent rather than storing null.
     */
    public static void setMessageAttribute(EMMessage message, String key, String value) {
        if (value == null) {
            return;
        }
        message.setAttribute(key, value);
    }

    /**
     * Mirrors an outgoing chat message to the server under this consultation, keyed by the
     * message's "uuid" attribute or an empty string.
     */
    public void reportMessage(EMMessage message) {
        String msgStr = null;
        int type = 1;

        // Kind codes sent to the server are 1 for plain text, 2 for a text body that
        // MessageTxtImageUtils recognises as an image, and 3 for voice, which uses a fixed
        // placeholder text. Any other message type is reported as kind 1 with a null text.
        if (message.getType() == EMMessage.Type.TXT) {
            if (MessageTxtImageUtils.isImage((EMTextMessageBody) message.getBody())) {
                msgStr = ((EMTextMessageBody) message.getBody()).getMessage();
                type = 2;
            } else {
                msgStr = ((EMTextMessageBody) message.getBody()).getMessage();
                type = 1;
            }
        } else if (message.getType() == EMMessage.Type.VOICE) {
            msgStr = "您有一条语音消息";
            type = 3;
        }
        // The result is ignored and errors are swallowed, so a failed report never affects the
        // chat itself.
        HttpClient.getInstance().create(ConsultationApi.class).sendDoctorMessage(message.getStringAttribute("uuid", ""), "1", meetClinicId, type, msgStr).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<Boolean>() {

            @Override
            public void onNext(@NonNull Boolean value) {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {
    }

    /**
     * Opens the detail screen when a detail or consultation-detail message is tapped. It returns
     * true for those two kinds, to mark the tap as handled, and false for everything else.
     */
    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        // The two empty branches only let those two message kinds continue to the code below;
        // every other kind returns false.
        if (MessageTxtImageUtils.isDetailMessage(message)) {
        } else if (MessageTxtImageUtils.isConsultatonDetailMessage(message)) {
        } else {
            return false;
        }
        try {
            // busId defaults to "0", so a message without it opens id 0. A non-numeric busId is
            // caught below and nothing opens, but the tap still counts as handled.
            int id = Integer.valueOf(message.getStringAttribute("busId", "0"));

            // paymentType picks the free or the paid detail screen. Both use NEW_TASK and
            // CLEAR_TOP flags.
            if (paymentType == 0) {
                ConsultationDetailActivity.startWithFlags(this, id, null, true, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                ConsultationPayDetailActivity.startWithFlags(this, id, null, true, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } catch (NumberFormatException ignore) {
        }
        return true;
    }

    /**
     * No custom row provider is supplied.
     */
    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return null;
    }

    /**
     * Handles the extend-menu items this activity owns and returns true for them. Returning false
     * leaves every other item id to the fragment's own handling.
     */
    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        // Item 6 opens the paid-consultation phone dialog when paymentType is 1 and the free
        // variant otherwise.
        if (itemId == 6) {
            if (paymentType == 1) {
                showDoctorPhoneDialog();
            } else {
                showPhoneDialog();
            }
            return true;
        } else if (itemId == 4) {
            pendingAction = 0;
            ARouter.getInstance().build("/select/main").withSerializable("KEY_DATA_INTEGER", 4).navigation(getActivity());
            return true;
        }
        return false;
    }

    private ChatFragment chatFragment;

    /**
     * The extend menu shows, in this order: take photo, picture, call, phrasebook and transfer.
     */
    @Override
    public ArrayList<ChatFragment.ExtendItem> getExtendItems() {
        ArrayList<ChatFragment.ExtendItem> extendItems = new ArrayList<>();
        extendItems.add(ChatFragment.ExtendItem.TakePic);
        extendItems.add(ChatFragment.ExtendItem.Picture);
        extendItems.add(ChatFragment.ExtendItem.CALL);
        extendItems.add(ChatFragment.ExtendItem.Phrasebook);
        extendItems.add(ChatFragment.ExtendItem.Transfer);

        return extendItems;
    }

    /**
     * Collapses the patient panel and sets the arrow to the collapsed drawable, matching the
     * toggle's hidden state.
     */
    @Override
    public void hideTopview() {
        patientInfoLayout.setVisibility(View.GONE);
        toggleArrow.setBackgroundResource(R.drawable.arrowdown);
    }

    /**
     * Opens the phrasebook with business type 1. The chosen phrase comes back through
     * onActivityResult under REQUEST_CODE_PHRASEBOOK.
     */
    @Override
    public void goToPhrasebook() {
        Intent intent = new Intent(this, PhrasebookActivity.class);
        intent.putExtra("bussType", Integer.valueOf("1"));
        this.startActivityForResult(intent, ChatFragment.REQUEST_CODE_PHRASEBOOK);
    }

    /**
     * Inserts a phrase picked in the phrasebook into the input bar. The result must be RESULT_OK
     * and match the phrasebook request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 查找常用语
        if (resultCode == RESULT_OK && requestCode == ChatFragment.REQUEST_CODE_PHRASEBOOK) {
            // An empty or missing phrase is ignored, so cancelling out of the phrasebook leaves
            // the input unchanged.
            String phrase = data.getStringExtra("phrase");
            if (!StringUtils.isEmpty(phrase)) {
                chatFragment.getInputMenu().getPrimaryMenu().onPhraseSelected(phrase);
            }
        }
    }

    /**
     * Checks the video meeting with the server before calling. A response with a body starts the
     * call directly; an empty body shows the time-limit notice first. Network errors show a toast
     * and start nothing.
     */
    @Override
    public void goToVideoCall() {
        LoadingDialog.show(getActivity());
        // 视频会诊验证是否合法和超限
        HttpClient.getInstance().create(ConsultationApi.class).checkVideoMeetingValid(meetClinicId).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(
                new ResponseObserver<ResponseWraper<MeetingIsValidResponse>>() {

                    @Override
                    public void onNext(@NonNull ResponseWraper<MeetingIsValidResponse> datas) {
                        LoadingDialog.dismiss();
                        // Both outcomes end in startVideoCall: the notice's only button also
                        // starts the call, so the limit is shown to the doctor but does not block
                        // the call.
                        if (datas.body != null) {
                            startVideoCall();
                        } else {
                            showTimeLimitDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(t.getMessage());
                    }
                });
    }

    /**
     * Single-button notice for the meeting time limit. Acknowledging it closes the dialog and
     * proceeds with the video call.
     */
    private void showTimeLimitDialog() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setMessage(getString(R.string.ngr_consult_meeting_time_max_limit_hint));
        builder.setSingleButton(getString(R.string.ngr_consult_roger),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startVideoCall();
                    }
                });
        builder.create().show();
    }

    /**
     * Asks the server for a meeting room for this consultation and doctor. It then either creates
     * the meeting and invites the targets, or joins an existing one, and opens the video screen in
     * both cases. The meeting starts only when that screen reports it is ready.
     */
    private void startVideoCall() {
        LoadingDialog.showDeprecated(this, R.string.ngr_consult_videochat_creating_room);
        HttpClient.getInstance().create(ConsultationApi.class).startVideoCall(meetClinicId,AppSession.doctor.doctorId).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(
                new ResponseObserver<VideoCallMeetingAinemoResponse>() {

                    @Override
                    public void onNext(@NonNull final VideoCallMeetingAinemoResponse response) {
                        LoadingDialog.dismiss();
                        // The invite data needs detail.meetClinic.requestMode, so the call is
                        // abandoned if the detail has not loaded yet.
                        if (detail == null) {
                            ToastUtil.show(R.string.ngr_consult_consultation_wait_to_get_detail, Config.shortDelay);

                            return;
                        }
                        final VideoCallMeetingAinemoResponse.Detail meetingDetail = response.detail;
                        String meetingNumber = meetingDetail.meetingNumber;
                        // isNew means the server has just created the room, so this doctor starts
                        // the meeting and invites each target. Otherwise the room exists and the
                        // doctor only joins it.
                        if (response.isNew) {
                            // a new room: invite the target doctors when joining
                            final ArrayList<EndPoint> endPoints = new ArrayList<EndPoint>();
                            // One EndPoint per target, built from its login id, token id and
                            // doctor id, with both numeric ids turned into strings.
                            for (final VideoCallMeetingAinemoResponse.Param param : response.targets) {
                                endPoints.add(new EndPoint(param.loginId, String.valueOf(param.tokenId),String.valueOf( param.doctorId)));
                            }

                            final InviteBean.InviteData inviteData = new InviteBean.InviteData();
                            inviteData.doctorName = AppSession.doctor.getName();
                            inviteData.doctorId = AppSession.doctorId;
                            inviteData.avatar = String.valueOf(AppSession.doctor.getPhoto());
                            inviteData.roomNumber = meetingNumber;
                            inviteData.session = new Session();
                            // The session id is "nemo_meetclinic_" plus the consultation id, for
                            // example "nemo_meetclinic_42" for consultation 42. requestMode is
                            // copied from the detail, which is why the null check above is needed.
                            inviteData.session.id = "nemo_meetclinic_" + meetClinicId;
                            inviteData.roomPwd = meetingDetail.password;
                            inviteData.meetClinicId = meetClinicId + "";
                            inviteData.proTitleText = AppSession.doctor.proTitleText;
                            inviteData.session.requestMode = detail.meetClinic.requestMode;

                            // If the shared video session is already in a call, the new call is
                            // refused with a retry toast. The calling flag is set just before the
                            // video screen opens, so a second tap cannot start a second meeting.
                            if (VideoChatManager.getInstance().session.isCalling()) {
                                ToastUtil.show(R.string.ngr_consult_toast_videochating_retry, Toast.LENGTH_SHORT);
                                return;
                            }
                            VideoChatManager.getInstance().session.setCalling(true);
                            NemoVideoActivity.start(ChatActivity.this, new NemoVideoActivity.OnReadyListener() {

                                @Override
                                public void onReady() {
                                     // Runs only once the video screen is ready. It passes the
                                     // doctor's name, room number, room password, endpoints and
                                     // invite data under the consultation business type.
                                     VideoChatManager.getInstance().session.startMeeting
                                             (AppSession.doctor.getName(), meetingDetail.meetingNumber, meetingDetail.password,endPoints,
                                             inviteData, ConnectionInfo.BussType.TYPE_MEETCLINIC);
                                }
                            }, new MeetClinicCallback(ChatActivity.this,meetClinicId));
                            LoadingDialog.dismiss();
                        } else {
                            LoadingDialog.dismiss();
                            if (VideoChatManager.getInstance().session.isCalling()) {
                                ToastUtil.show(R.string.ngr_consult_toast_videochating_retry, Toast.LENGTH_SHORT);
                                return;
                            }
                            VideoChatManager.getInstance().session.setCalling(true);
                            NemoVideoActivity.start(ChatActivity.this, new NemoVideoActivity.OnReadyListener() {

                                @Override
                                public void onReady() {

                                    VideoChatManager.getInstance().session.joinMeeting
                                            (AppSession.doctor.getName(), meetingDetail.meetingNumber, meetingDetail.password, ConnectionInfo.BussType.TYPE_MEETCLINIC);
                                }
                            }, new MeetClinicCallback(ChatActivity.this,meetClinicId));
                            LoadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(e.getMessage());
                    }
                });
    }

    /**
     * Returns to the video screen when a call is already in progress. Otherwise it assumes the
     * doctor dropped out, re-checks the meeting on the server and rejoins it.
     */
    @Override
    public void enlargeVideo() {
        if (VideoChatManager.getInstance().session.isCalling()) {
            // A call of either the consultation type or the TALK type just resumes the video
            // screen. A call of any other type does nothing here.
            if (VideoChatManager.getInstance().session.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_MEETCLINIC) {
                NemoVideoActivity.resume();
                return;
            } else if (VideoChatManager.getInstance().session.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TALK) {
                NemoVideoActivity.resume();
                return;
            }
        } else {

            // No active call: the meeting may still be running on the server, so the doctor
            // rejoins with the room details returned by the check.
            LogUtils.w("Maybe we have disconnect from meeting, rejoin!");
            LoadingDialog.show(getActivity());

            HttpClient.getInstance().create(ConsultationApi.class).checkVideoMeetingValid(meetClinicId).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(
                    new ResponseObserver<ResponseWraper<MeetingIsValidResponse>>() {

                        @Override
                        public void onNext(@NonNull ResponseWraper<MeetingIsValidResponse> datas) {
                            LoadingDialog.dismiss();
                            if (datas.body != null) {
                                final MeetingIsValidResponse meetingResponse = datas.body;
                                // A body without a meeting number is also treated as an invalid
                                // room and nothing is joined.
                                if (meetingResponse == null || StringUtils.isEmpty(meetingResponse.meetingNumber)) {
                                    ToastUtil.show(R.string.ngr_consult_videochat_conference_room_invalid);
                                    return;
                                }
                                NemoVideoActivity.start(ChatActivity.this, new NemoVideoActivity.OnReadyListener() {

                                    @Override
                                    public void onReady() {
                                        VideoChatManager.getInstance().session.joinMeeting
                                                (AppSession.doctor.getName(), meetingResponse.meetingNumber, meetingResponse.password, ConnectionInfo.BussType.TYPE_MEETCLINIC);
                                    }
                                }, new MeetClinicCallback(ChatActivity.this,meetClinicId));
                                return;
                            } else {
                                ToastUtil.show(R.string.ngr_consult_videochat_conference_room_invalid);
                                return;
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            LoadingDialog.dismiss();
                            ToastUtil.show(R.string.ngr_consult_videochat_join_fail_getroomid_failed);
                            // When the check itself fails, the room status is queried again so the
                            // fragment's enlarge view is shown or hidden to match the server.
                            checkMeetClinicRoomStatus(chatFragment.getEnlargeView());
                        }
                    });
        }
    }

    /**
     * The three methods below answer the fragment's questions by delegating to the shared
     * VideoChatManager.
     */
    @Override
    public int login() {
        return VideoChatManager.getInstance().login();
    }

    @Override
    public boolean isOnline() {
        return VideoChatManager.getInstance().session.isOnline();
    }

    @Override
    public boolean isOffHook() {
        return VideoChatManager.getInstance().session.isCalling();
    }

    /**
     * Shows the fragment's enlarge view only when the server reports a meeting for this
     * consultation. An empty body or an error hides it.
     */
    @Override
    public void checkMeetClinicRoomStatus(final View enlarge) {
        LoadingDialog.show(getActivity());

        HttpClient.getInstance().create(ConsultationApi.class).checkVideoMeetingValid(meetClinicId).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(
                new ResponseObserver<ResponseWraper<MeetingIsValidResponse>>() {

                    @Override
                    public void onNext(@NonNull ResponseWraper<MeetingIsValidResponse> datas) {
                        LoadingDialog.dismiss();
                        if (datas.body != null) {
                            enlarge.setVisibility(View.VISIBLE);
                        } else {
                            enlarge.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        LoadingDialog.dismiss();
                        enlarge.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Free-consultation phone dialog. From the doctor's role, the optional result and the status
     * it derives a code, and from the code and the overtime flag it decides which numbers to
     * offer. It then asks the server to call this doctor's mobile together with the chosen number.
     */
    public void showPhoneDialog() {

        if (detail == null) {
            ToastUtil.show(R.string.ngr_consult_consultation_wait_to_get_detail, Config.shortDelay);

            return;
        }
        // Requester check against the logged-in doctor, compared as int values.
        boolean isRequestDoctor = detail.meetClinic.getRequestDoctor().intValue() == AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId().intValue();
        // kind of phone list to offer, derived from the consultation state
        int type = 0;
        // Invited doctors get codes 0 to 6. Team consultations use 5, 6 or 2 for statuses 0, 1 or
        // 2. Others use 0, 1, 2, 3 or 4 for statuses 0, 1, 2, 8 or 9. Any other status leaves the
        // code at 0.
        if (!isRequestDoctor) {
            // A passed-in result with target teams takes priority, and its exe status decides the
            // code, for example exe status 1 gives 6.
            if (meetClinicResult != null && meetClinicResult.getTargetTeams()) {

                switch (meetClinicResult.getExeStatus()) {
                    case 0:
                        type = 5;
                        break;
                    case 1:
                        type = 6;
                        break;
                    case 2:
                        type = 2;
                        break;
                }
            } else if (meetClinicResult == null && detail.team) {

                switch (detail.status) {
                    case 0:
                        type = 5;
                        break;
                    case 1:
                        type = 6;
                        break;
                    case 2:
                        type = 2;
                        break;
                }
            } else {
                // The status comes from the passed-in result if there is one, otherwise from the
                // detail. For example, no result and detail.status 8 gives code 3.
                Integer status = 0;
                if (meetClinicResult == null) {
                    status = detail.status;
                } else {
                    status = meetClinicResult.getExeStatus();
                }
                switch (status) {
                    case 0:
                        type = 0;
                        break;
                    case 1:
                        type = 1;
                        break;
                    case 2:
                        type = 2;
                        break;
                    case 8:
                        type = 3;
                        break;
                    case 9:
                        type = 4;
                        break;
                }
            }
        } else {
            // The requesting doctor gets codes 7 to 11. Statuses 0, 1 and 2 map to 7, 8 and 9,
            // status 8 maps to 11 and status 9 maps to 10. Any other status leaves the code at 0,
            // which takes the invited-doctor list below.
            switch (detail.status) {
                case 0:
                    type = 7;
                    break;
                case 1:
                    type = 8;
                    break;
                case 2:
                    type = 9;
                    break;
                case 8:
                    type = 11;
                    break;
                case 9:
                    type = 10;
                    break;
            }
        }

        // Codes 0, 1 and 5 to 8 always pass this check. Codes 2, 3, 4 and 9 to 11 pass only while
        // the consultation is not overtime. An overtime 9, 10 or 11 falls to the patient-only
        // list; an overtime 2, 3 or 4 gets the timeout message.
        if ((type < 9 && (type < 2 || type > 4)) || !detail.meetClinic.getIsOverTime()) {
            // Codes 7 to 9, the requester with an open or finished consultation, offer the patient
            // first and then each target doctor.
            if (type >= 7 && type < 10) {

                // nameList and targetPhoneList grow together, one entry each, so the index `which`
                // from the dialog picks the matching phone entry.
                final ArrayList<MeetClinicDetailResponse.TargetPhone> targetPhoneList = new ArrayList<MeetClinicDetailResponse.TargetPhone>();
                int size = detail.targetPhones.size();
                ArrayList<String> nameList = new ArrayList<String>();
                nameList.add(detail.patient.getPatientName());
                MeetClinicDetailResponse.TargetPhone targetPhone = new MeetClinicDetailResponse.TargetPhone();
                targetPhone.name = detail.patient.getPatientName();
                targetPhone.phone = detail.patient.getMobile();
                targetPhoneList.add(targetPhone);

                // Iterates over each target. Targets without a phone number are skipped in both
                // lists so the two lists stay aligned.
                for (int i = 1; i <= size; i++) {
                    if (StringUtils.isEmpty(detail.targetPhones.get(i - 1).phone)) {

                        continue;
                    }
                    // A busy target keeps its row but is labelled busy. Tapping it later shows a
                    // try-later message instead of calling.
                    if (detail.targetPhones.get(i - 1).busyFlag == 0) {
                        nameList.add(detail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2));
                    } else {
                        nameList.add(
                                detail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2) + "     (" + getText(
                                        R.string.ngr_consult_consultation_mang) + ")");
                    }
                    targetPhoneList.add(detail.targetPhones.get(i - 1));
                }
                // The list is copied into an array because the dialog's setItems takes an array of
                // items.
                final String phoneListString[] = new String[nameList.size()];
                nameList.toArray(phoneListString);
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
                builder.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
                builder.setItems(phoneListString,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                final ArrayList<String> phoneList = new ArrayList<String>();
                                phoneList.add(AppSession.doctor.getMobile());
                                // The call request always holds two numbers: this doctor's mobile
                                // first and the chosen contact second.
                                phoneList.add(targetPhoneList.get(which).phone);
                                // A busy contact gets a try-later message and no call. Patients
                                // are added with busyFlag at its default, so a patient row passes
                                // here.
                                if (targetPhoneList.get(which).busyFlag != 0) {    //忙线等待中
                                    CustomDialog.AlertDialogBuilder builder1 = new CustomDialog.AlertDialogBuilder(getActivity());
                                    builder1.setMessage(R.string.ngr_consult_consultation_try_later);
                                    builder1.setNegativeButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                                    return;
                                }
                                LoadingDialog.showDeprecated(ChatActivity.this, R.string.ngr_consult_consultation_call_hint);
                                SdkCallbackRequest request = new SdkCallbackRequest(ChatActivity.this, phoneList);
                                request.setSuccessListener(callOkCallback);
                                request.setFailCallback(callFailCallback);
                                request.send();
                            }
                        });
                builder.setPositiveButton(R.string.ngr_consult_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            } else if (type < 7) {

                // Codes below 7, the invited doctor, offer the requesting doctor first, with their
                // busy flag copied from requestBusyFlag, and then the other targets.
                final ArrayList<MeetClinicDetailResponse.TargetPhone> targetPhoneList = new ArrayList<MeetClinicDetailResponse.TargetPhone>();
                final ArrayList<String> nameList = new ArrayList<String>();
                MeetClinicDetailResponse.TargetPhone targetPhone = new MeetClinicDetailResponse.TargetPhone();
                targetPhone.name = detail.meetClinic.requestDoctorText + getString(R.string.ngr_consult_doctor2);
                targetPhone.phone = detail.meetClinic.getMobile();
                // The requester's entry is built by hand, so its busyFlag is set here explicitly
                // to match the detail's flag.
                if (detail.meetClinic.getRequestBusyFlag() == 0) {//申请方不忙线
                    nameList.add(detail.meetClinic.requestDoctorText + getString(R.string.ngr_consult_doctor2));
                    targetPhone.busyFlag = 0;
                } else {
                    nameList.add(detail.meetClinic.requestDoctorText +
                            getString(R.string.ngr_consult_doctor2) +
                            "     (" +
                            getText(R.string.ngr_consult_consultation_mang) +
                            ")");
                    targetPhone.busyFlag = 1;//申请方忙线
                }
                targetPhoneList.add(targetPhone);
                int size = detail.targetPhones.size();
                for (int i = 1; i <= size; i++) {
                    if (StringUtils.isEmpty(detail.targetPhones.get(i - 1).phone)) {

                        continue;
                    }
                    // A target with this doctor's own mobile is skipped so the doctor is not
                    // offered a call to themselves. The comparison assumes the session doctor's
                    // mobile is non-null.
                    if (AppSession.doctor.getMobile().equals(detail.targetPhones.get(i - 1).phone))
                        continue;
                    if (detail.targetPhones.get(i - 1).busyFlag == 0) {
                        nameList.add(detail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2));
                    } else {
                        nameList.add(
                                detail.targetPhones.get(i - 1).name +
                                        getString(R.string.ngr_consult_doctor2) +
                                        "     (" +
                                        getText(R.string.ngr_consult_consultation_mang) +
                                        ")");
                    }
                    targetPhoneList.add(detail.targetPhones.get(i - 1));
                }

                final String phoneListString[] = new String[nameList.size()];
                nameList.toArray(phoneListString);
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
                builder.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
                builder.setItems(phoneListString, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final ArrayList<String> phoneList = new ArrayList<String>();
                        phoneList.add(AppSession.doctor.getMobile());
                        phoneList.add(targetPhoneList.get(which).phone);
                        if (targetPhoneList.get(which).busyFlag != 0) {    //忙线等待中
                            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                            builder.setMessage(R.string.ngr_consult_consultation_try_later);
                            builder.setNegativeButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                            return;
                        }
                        LoadingDialog.showDeprecated(getActivity(), R.string.ngr_consult_consultation_call_hint);
                        SdkCallbackRequest request = new SdkCallbackRequest(getActivity(), phoneList);
                        request.setSuccessListener(callOkCallback);
                        request.setFailCallback(callFailCallback);
                        request.send();
                    }
                });
                // This list dialog cannot be dismissed by tapping outside it; only the cancel
                // button or a choice closes it.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            } else {

                // Remaining codes that passed the check, that is a non-overtime 10 or 11, offer
                // only the patient.
                final ArrayList<MeetClinicDetailResponse.TargetPhone> targetPhoneList = new ArrayList<MeetClinicDetailResponse.TargetPhone>();
                String phoneList[] = {detail.patient.getPatientName()};
                MeetClinicDetailResponse.TargetPhone targetPhone = new MeetClinicDetailResponse.TargetPhone();
                targetPhone.name = detail.patient.getPatientName();
                targetPhone.phone = detail.patient.getMobile();
                targetPhoneList.add(targetPhone);

                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
                builder.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
                builder.setItems(phoneList, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The list has a single entry, so only index 0 triggers a call.
                        if (which == 0) {
                            final ArrayList<String> phoneList = new ArrayList<String>();
                            phoneList.add(AppSession.doctor.getMobile());
                            phoneList.add(targetPhoneList.get(which).phone);
                            LoadingDialog.showDeprecated(ChatActivity.this, R.string.ngr_consult_consultation_call_hint);
                            SdkCallbackRequest request = new SdkCallbackRequest(ChatActivity.this, phoneList);
                            request.setSuccessListener(callOkCallback);
                            request.setFailCallback(callFailCallback);
                            request.send();
                        }
                    }
                });
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        } else if (type >= 7) {

            // Requester codes 9 to 11 once the consultation is overtime: only the patient can
            // still be called.
            final ArrayList<MeetClinicDetailResponse.TargetPhone> targetPhoneList = new ArrayList<MeetClinicDetailResponse.TargetPhone>();
            String phoneList[] = {detail.patient.getPatientName()};
            MeetClinicDetailResponse.TargetPhone targetPhone = new MeetClinicDetailResponse.TargetPhone();
            targetPhone.name = detail.patient.getPatientName();
            targetPhone.phone = detail.patient.getMobile();
            targetPhoneList.add(targetPhone);

            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
            builder.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
            builder.setItems(phoneList, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (which == 0) {
                        final ArrayList<String> phoneList = new ArrayList<String>();
                        phoneList.add(AppSession.doctor.getMobile());
                        phoneList.add(targetPhoneList.get(which).phone);
                        LoadingDialog.showDeprecated(ChatActivity.this, R.string.ngr_consult_consultation_call_hint);
                        SdkCallbackRequest request = new SdkCallbackRequest(ChatActivity.this, phoneList);
                        request.setSuccessListener(callOkCallback);
                        request.setFailCallback(callFailCallback);
                        request.send();
                    }
                }
            });
            builder.setPositiveButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else {

            // Invited-doctor codes 2 to 4 on an overtime consultation: no call is offered, only a
            // timeout notice whose OK button does nothing beyond closing it.
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
            builder.setMessage(R.string.ngr_consult_consultation_call_fail_cause_timeout);
            builder.setCancelable(false).setNegativeButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        }
    }

    /**
     * Confirmation shown when no video session has happened yet. Confirming opens the reply screen
     * with the same extras that replyConsultation passes directly.
     */
    private void reply() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setMessage(R.string.ngr_consult_not_yet_video_hint);
        builder.setPositiveButton(R.string.ngr_consult_confirmation_reply, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ARouter.getInstance().build("/consult/consultationReply_yj")
                        .withSerializable("mMeetclinic", detail.meetClinic)
                        .withInt("meetclinicResultId", detail.resultId)
                        .withInt("paymentType", paymentType)
                        .navigation();
            }
        });
        builder.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Paid reply flow: asks the server whether this consultation has had a video session. If it
     * has, the reply screen opens directly; if not, the doctor confirms first through reply().
     */
    private void replyConsultation() {
        LoadingDialog.show(getActivity());

        HttpClient.getInstance().create(ConsultationApi.class).hasVideoed(detail.meetClinic.getMeetClinicId()).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<Boolean>() {

            @Override
            public void onNext(@NonNull Boolean value) {
                LoadingDialog.dismiss();

                // true skips the confirmation. An error shows a generic operation-failed toast and
                // opens nothing.
                if (value) {
                    ARouter.getInstance().build("/consult/consultationReply_yj")
                            .withSerializable("mMeetclinic", detail.meetClinic)
                            .withInt("meetclinicResultId", detail.resultId)
                            .withInt("paymentType", paymentType)
                            .navigation();
                } else {

                    reply();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                LoadingDialog.dismiss();
                ToastUtil.show(getString(R.string.ngr_consult_consultation_operation_failed));
            }
        });
    }

    /**
     * Adds nothing to the superclass's intent handling.
     */
    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
    }

    /**
     * Phone dialog for paid consultations, chosen from paymentType 1. It uses the statuses
     * directly instead of the numeric codes in showPhoneDialog, and the doctor captured in
     * onCreate as both the requester check and the caller's number.
     */
    private void showDoctorPhoneDialog() {
        if (detail == null) {
            ToastUtil.show(R.string.ngr_consult_consultation_wait_to_get_detail, Config.shortDelay);

            return;
        }
        // Compares against the doctor cached in onCreate, unlike showPhoneDialog, which reads the
        // session each time.
        boolean isRequestDoctor = detail.meetClinic.getRequestDoctor().intValue() == doctor.getDoctorId().intValue();
        if (isRequestDoctor) {
            // Requester at status 0, 1 or 2 may call the patient or any target with a phone
            // number, and busy targets are labelled. Any other status leaves only the patient.
            if (detail.status == 0 || detail.status == 1 || detail.status == 2) {
                final ArrayList<MeetClinicDetailResponse.TargetPhone> targetPhoneList = new ArrayList<MeetClinicDetailResponse.TargetPhone>();
                int size = detail.targetPhones.size();
                ArrayList<String> nameList = new ArrayList<String>();
                nameList.add(detail.patient.getPatientName());
                MeetClinicDetailResponse.TargetPhone targetPhone = new MeetClinicDetailResponse.TargetPhone();
                targetPhone.name = detail.patient.getPatientName();
                targetPhone.phone = detail.patient.getMobile();
                targetPhoneList.add(targetPhone);

                for (int i = 1; i <= size; i++) {
                    if (StringUtils.isEmpty(detail.targetPhones.get(i - 1).phone)) {

                        continue;
                    }
                    if (detail.targetPhones.get(i - 1).busyFlag == 0) {
                        nameList.add(detail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2));
                    } else {
                        nameList.add(
                                detail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2) + "     (" + getText(
                                        R.string.ngr_consult_consultation_mang) + ")");
                    }
                    targetPhoneList.add(detail.targetPhones.get(i - 1));
                }
                final String phoneListString[] = new String[nameList.size()];
                nameList.toArray(phoneListString);
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                builder.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
                builder.setItems(phoneListString,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                final ArrayList<String> phoneList = new ArrayList<String>();
                                phoneList.add(doctor.getMobile());
                                phoneList.add(targetPhoneList.get(which).phone);
                                if (targetPhoneList.get(which).busyFlag != 0) {    //忙线等待中
                                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                                    builder.setMessage(R.string.ngr_consult_consultation_try_later);
                                    builder.setNegativeButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                                    return;
                                }
                                LoadingDialog.showDeprecated(getActivity(), R.string.ngr_consult_consultation_call_hint);
                                SdkCallbackRequest request = new SdkCallbackRequest(getActivity(), phoneList);
                                request.setSuccessListener(callOkCallback);
                                request.setFailCallback(callFailCallback);
                                request.send();
                            }
                        });
                builder.setPositiveButton(R.string.ngr_consult_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                // Requester with any status other than 0 to 2: a single patient entry, so only
                // index 0 places a call.
                final ArrayList<MeetClinicDetailResponse.TargetPhone> targetPhoneList = new ArrayList<MeetClinicDetailResponse.TargetPhone>();
                String phoneList[] = {detail.patient.getPatientName()};
                MeetClinicDetailResponse.TargetPhone targetPhone = new MeetClinicDetailResponse.TargetPhone();
                targetPhone.name = detail.patient.getPatientName();
                targetPhone.phone = detail.patient.getMobile();
                targetPhoneList.add(targetPhone);

                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                builder.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
                builder.setItems(phoneList, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {
                            final ArrayList<String> phoneList = new ArrayList<String>();
                            phoneList.add(doctor.getMobile());
                            phoneList.add(targetPhoneList.get(which).phone);
                            LoadingDialog.showDeprecated(getActivity(), R.string.ngr_consult_consultation_call_hint);
                            SdkCallbackRequest request = new SdkCallbackRequest(getActivity(), phoneList);
                            request.setSuccessListener(callOkCallback);
                            request.setFailCallback(callFailCallback);
                            request.send();
                        }
                    }
                });
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        } else if (detail.status == 2 && detail.meetClinic.getIsOverTime()) {
            // Invited doctor on a finished (status 2) and overtime consultation gets only the
            // timeout notice.
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
            builder.setMessage(R.string.ngr_consult_consultation_call_fail_cause_timeout);
            builder.setCancelable(false).setNegativeButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        } else {
            // Any other invited-doctor case offers the requester, marked busy when requestBusyFlag
            // is non-zero, followed by each other target with a phone number.
            final ArrayList<MeetClinicDetailResponse.TargetPhone> targetPhoneList = new ArrayList<MeetClinicDetailResponse.TargetPhone>();
            final ArrayList<String> nameList = new ArrayList<String>();
            MeetClinicDetailResponse.TargetPhone targetPhone = new MeetClinicDetailResponse.TargetPhone();
            targetPhone.name = detail.meetClinic.requestDoctorText + getString(R.string.ngr_consult_doctor2);
            targetPhone.phone = detail.meetClinic.getMobile();
            if (detail.meetClinic.getRequestBusyFlag() == 0) {//申请方不忙线
                nameList.add(detail.meetClinic.requestDoctorText + getString(R.string.ngr_consult_doctor2));
                targetPhone.busyFlag = 0;
            } else {
                nameList.add(detail.meetClinic.requestDoctorText +
                        getString(R.string.ngr_consult_doctor2) +
                        "     (" +
                        getText(R.string.ngr_consult_consultation_mang) +
                        ")");
                targetPhone.busyFlag = 1;//申请方忙线
            }
            targetPhoneList.add(targetPhone);
            int size = detail.targetPhones.size();
            for (int i = 1; i <= size; i++) {
                if (StringUtils.isEmpty(detail.targetPhones.get(i - 1).phone)) {

                    continue;
                }
                // Skips this doctor's own number so the dialog never offers a self-call. It relies
                // on the cached doctor having a mobile.
                if (doctor.getMobile().equals(detail.targetPhones.get(i - 1).phone))
                    continue;
                if (detail.targetPhones.get(i - 1).busyFlag == 0) {
                    nameList.add(detail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2));
                } else {
                    nameList.add(

                            detail.targetPhones.get(i - 1).name +
                                    getString(R.string.ngr_consult_doctor2) +
                                    "     (" +
                                    getText(R.string.ngr_consult_consultation_mang) +
                                    ")");
                }
                targetPhoneList.add(detail.targetPhones.get(i - 1));
            }

            final String phoneListString[] = new String[nameList.size()];
            nameList.toArray(phoneListString);
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
            builder.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
            builder.setItems(phoneListString, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final ArrayList<String> phoneList = new ArrayList<String>();
                    phoneList.add(doctor.getMobile());
                    phoneList.add(targetPhoneList.get(which).phone);
                    if (targetPhoneList.get(which).busyFlag != 0) {    //忙线等待中
                        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                        builder.setMessage(R.string.ngr_consult_consultation_try_later);
                        builder.setNegativeButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                        return;
                    }
                    LoadingDialog.showDeprecated(getActivity(), R.string.ngr_consult_consultation_call_hint);
                    SdkCallbackRequest request = new SdkCallbackRequest(getActivity(), phoneList);
                    request.setSuccessListener(callOkCallback);
                    request.setFailCallback(callFailCallback);
                    request.send();
                }
            });
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    /**
     * Offers two transfer paths in a bottom popup and hides the fragment's extend menu.
     * pendingAction is set to 1 first so that a doctor chosen through the first option is routed
     * to the transfer-date screen.
     */
    @Override
    public void goToTransfer() {
        pendingAction = 1;
        final ActionPopupWindow popup = new ActionPopupWindow(getActivity(), 2);
        popup.setFirstListener(new InternalClickListener() {

            @Override
            public void onClickInternal(View v) {
                popup.dismiss();
                // The doctor picker is opened with KEY_DATA_INTEGER 1. Its choice comes back
                // through DoctorSelectListener to routeDoctor.
                ARouter.getInstance().build("/select/main").withSerializable("KEY_DATA_INTEGER", 1).navigation(getActivity());
            }
        });
        popup.setSecondListener(new InternalClickListener() {

            @Override
            public void onClickInternal(View v) {
                popup.dismiss();
                // The second option goes straight to the transfer application with transferType 2
                // and the patient, without choosing a doctor first.
                ARouter.getInstance().build("/transfer/transferapplication").withInt("transferType", 2).withSerializable("patient", detail.patient).navigation(getActivity());
            }
        });
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.showAtLocation((View) getActivity().findViewById(R.id.fragment_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The extend menu is hidden once the popup is shown, so it does not stay open behind the
        // popup.
        chatFragment.getInputMenu().hideExtendMenuContainer();
    }

    /**
     * Only status 0 or 1 gets action buttons; any other status leaves the bar empty. For example,
     * status 2 clears every button.
     */
    private void updateActionBarState() {
        boolean isValidated = detail.status == 0 || detail.status == 1;
        refreshActionBar(isValidated);
    }

    /**
     * Shows the exam navigation popup after its permission check and hides the extend menu.
     */
    @Override
    public void goToInspect() {
        ExamNavPopWindow.newInstance().checkPermissionAndShow();
        chatFragment.getInputMenu().hideExtendMenuContainer();
    }

    /**
     * Fills the patient header from the detail. Age is shown with a fixed suffix, for example 35
     * becomes "35岁". Relation labels and plain string tags can both appear together in the tag
     * layout.
     */
    private void fillPatientInfo() {
        Patient patient = detail.patient;
        ageView.setText(patient.getAge() + "岁");
        patientNameView.setText(patient.getPatientName());
        sexView.setText(patient.getPatientSexText());
        payTypeView.setText(patient.getPatientTypeString());

        PatientAvatarLoader.loadPatientAvatarCorner(getActivity(), patient, patientImage);

        List<RelationLabel> labels = patient.getLabels();
        // When either label source is non-empty, each non-empty source is shown through
        // PublicTagHelper.
        if (CollectionUtils.isNotEmpty(labels) || CollectionUtils.isNotEmpty(patient.getLabelNames())) {
            if (CollectionUtils.isNotEmpty(labels)) {
                PublicTagHelper.showRelationLabels(patientTagLayout, labels);
            }
            if (CollectionUtils.isNotEmpty(patient.getLabelNames())) {
                PublicTagHelper.showStringTags(patientTagLayout, patient.getLabelNames());
            }
        } else {
            // With neither relation labels nor tag names, the tag layout is emptied so tags from
            // an earlier load do not remain.
            patientTagLayout.removeAllViews();
        }
    }

    /**
     * The avatar click, avatar long-press and chat-details callbacks required by the fragment are
     * all no-ops on this screen.
     */
    @Override
    public void onAvatarClick(String userId) {

    }

    @Override
    public void onAvatarLongClick(String userId) {

    }

    @Override
    public void onEnterToChatDetails() {

    }
}
