/*
 * Hosts the group chat for one consultation and wraps a chat fragment with consultation-specific
 * behaviour: a patient header, action-bar buttons, free phone calls, video meetings and navigation
 * to related screens. On each resume it checks whether the group is still usable, then asks the
 * server for the payment type and, depending on it, loads either the plain or the paid
 * consultation detail into the shared detail field. Several buttons and dialogs read that field
 * and only toast while it is still null. The fragment calls back through the implemented listener
 * interfaces for message attributes, bubble clicks, extend-menu items, phrasebook, transfer,
 * inspection and video. The pendingAction field links a menu choice to a later doctor-selection
 * event that arrives over the event bus.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import com.syteza.ngaridoctor.consult.R;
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
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.popup.ActionPopupWindow;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ConsultResultSubmitAction;
import com.syteza.ngaridoctor.action.SdkCallbackRequest;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.consultation.http.response.MeetClinicPayDetailResponse;
import com.syteza.ngaridoctor.consultation.payment.ConsultationPayDetailActivity;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.http.request.GetMeetclinicDetailRequest;
import com.syteza.ngaridoctor.http.request.IsGroupEnable;
import com.syteza.ngaridoctor.http.request.MeetingIsValidRequest;
import com.syteza.ngaridoctor.http.request.VideoCallMeetingAinemo;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.syteza.ngaridoctor.http.response.MeetingIsValidResponse;
import com.syteza.ngaridoctor.http.response.VideoCallMeetingAinemoResponse;
import com.syteza.ngaridoctor.publicmodule.ChatGuideHelper;
import com.syteza.ngaridoctor.publicmodule.ExamNavPopWindow;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.utils.JsonParse;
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
 * Registered with ARouter under the chat path, so other modules can open it by route; start()
 * below is the direct intent-based way in and fills the same extras.
 */
@Route(path = "/consult/chat")
public class ChatActivity extends SysFragmentActivity implements ChatFragment.ChatFragmentHelper, ChatFragment.InspectListener, ChatFragment.PhrasebookListener, ChatFragment.TransferListener, ChatFragment.VideoCallListener {

    /**
     * Static handle to the chat screen, set in onCreate. onDestroy clears it only while it still
     * points at this instance, so an older screen being destroyed never wipes a newer screen's
     * reference.
     */
    public static ChatActivity instance;

    /**
     * Created in initRootFragment. checkGroupEnable, loadPaymentType, onBackPressed and the
     * input-menu calls all dereference it, so they depend on the fragment having been created
     * first.
     */
    private ChatFragment chatFragment;
    private LinearLayout patientInfoLayout;
    private View maskView;
    private ImageView patientImage;
    private ImageView toggleImage;
    private TextView patientNameText;
    private TextView sexText;
    private TextView ageText;
    private TextView payTypeText;
    private TagFlowLayout patientTagLayout;
    /**
     * Consultation id from the "mMeetClinicId" extra, 0 when the extra is absent; both detail
     * loaders return at once on 0, which leaves detail null for the whole session.
     */
    int meetClinicId;
    /**
     * Chat-SDK conversation id of the group. It is used to read the group's last message and, in
     * onNewIntent, to decide whether an incoming intent targets this same chat.
     */
    String userId;
    /**
     * Consultation detail, null until loadConsultationDetail or loadPayDetail succeeds, and
     * replaced on every resume. The action-bar buttons, the patient header, navigation and both
     * call dialogs read it.
     */
    MeetClinicDetailResponse detail;
    /**
     * Selects where a later doctor selection continues: 0, set by extend item 4, leads to choosing
     * an appointment source; 1, set by goToTransfer, leads to choosing a transfer date. The field
     * starts at 0.
     */
    private int pendingAction;

    /**
     * Chat title. It comes from the groupName attribute of the last message, otherwise from the
     * patient name once the detail arrives, and is copied into every outgoing message.
     */
    private String groupName;
    /**
     * Logged-in doctor captured once in onCreate; showPhoneCallDialog and loadPayDetail use this
     * copy, while most other methods read the session again each time.
     */
    private Doctor doctor;
    /**
     * Payment type fetched on each resume. The button and call-dialog code treats 1 as a paid
     * consultation and anything else as free, while the routing in onClick and
     * onMessageBubbleClick tests for 0 instead.
     */
    private int paymentType;
    /**
     * Result passed in through start(), possibly null. Only showCallDialog reads it, preferring
     * its execution status over detail.status when the current doctor is not the requester.
     */
    MeetClinicResult meetClinicResult;

    /**
     * An empty chat id is logged and nothing is started. chatType 2 and bussType "1" travel in the
     * extras, which initRootFragment hands to the chat fragment, and the result extra is added
     * only when it is non-null.
     */
    public static void start(Context context, String userId, int meetClinicId, MeetClinicResult meetClinicResult) {
        if (TextUtils.isEmpty(userId)) {
            LogUtils.i("环信id为空");
            return;
        }
        LogUtils.e("环信 ================" + userId);
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("chatType", 2);
        intent.putExtra("bussType", "1");
        intent.putExtra("mMeetClinicId", meetClinicId);
        if (meetClinicResult != null) intent.putExtra("mMeetclinicResult", meetClinicResult);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the header toggle works without a loaded detail; any other registered view tapped
        // before loading shows the load-failure toast and does nothing else.
        if (detail == null && v.getId() != R.id.ll_toggle) {
            ToastUtil.show(getText(R.string.ngr_consult_consultation_get_detail_fail), Config.mediumDelay);
            return;
        }
        if (v.getId() == R.id.tv_consultation_order) {
            // Opens the consultation detail with clear-top and new-task flags, passing the id and
            // result id from the loaded detail.
            ConsultationDetailActivity.start(this, detail.meetClinic.getMeetClinicId().intValue(), detail.resultId, true, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (v.getId() == R.id.ll_toggle) {
            // Collapses or expands the patient header and flips the arrow to match; hideTopview
            // performs the same collapse when the fragment asks for it.
            if (patientInfoLayout.getVisibility() == View.VISIBLE) {
                patientInfoLayout.setVisibility(View.GONE);
                toggleImage.setBackgroundResource(R.drawable.arrowdown);
            } else {
                patientInfoLayout.setVisibility(View.VISIBLE);
                toggleImage.setBackgroundResource(R.drawable.arrowup);
            }
        } else if (v.getId() == R.id.patientImg) {
            // Opens the patient's profile by the patient's MPI id from the detail.
            PatientAvatarLoader.startPatientInfo(getActivity(), detail.patient.getMpiId(), false);
        } else if (v.getId() == R.id.ll_emr) {
            ARouter.getInstance().build("/emr/main")
                    .withSerializable("patient", detail.patient)
                    .navigation(getActivity());
        } else if (v.getId() == R.id.ll_meetClinic_detail) {
            // A free consultation (paymentType 0) opens the plain detail route; any other value
            // opens the paid detail route. Both pass the id, a null result and passFromEaseUI
            // false.
            if (paymentType == 0) {
                ARouter.getInstance().build("/consult/detail")
                        .withInt("meetclinicId", detail.meetClinic.getMeetClinicId().intValue())
                        .withSerializable("meetclinicResult", (Serializable) null)
                        .withBoolean("passFromEaseUI", false)
                        .navigation(getActivity());
            } else {
                ARouter.getInstance().build("/consult/pay_detail")
                        .withInt("meetclinicId", detail.meetClinic.getMeetClinicId().intValue())
                        .withSerializable("meetclinicResult", (Serializable) null)
                        .withBoolean("passFromEaseUI", false)
                        .navigation(getActivity());
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the session is not logged in, setup stops here and none of the fields below are
        // assigned.
        if (!AppSession.getInstance().checkLogin(this))
            return;
        setContentViewWithHintActionBar(R.layout.ngr_consult_activity_fragment_container);

        // Read from the session once; later uses of this field rely on onCreate having passed the
        // login check.
        doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        instance = this;
        meetClinicId = getIntent().getIntExtra("mMeetClinicId", 0);
        // Publishes the consultation id to the video-chat module through its static counter before
        // any call can be started from this screen.
        ConnectionInfo.counter = meetClinicId;
        // The chat id and optional result are read from the extras that start() or a route put
        // there; a missing result leaves meetClinicResult null.
        userId = getIntent().getExtras().getString("userId");
        meetClinicResult = (MeetClinicResult) getIntent().getExtras().getSerializable("mMeetclinicResult");

        LogUtils.e("" + userId);
        // The mask is inflated into the hint view with a white background and anchored to the
        // bottom; checkGroupEnable later shows it when the group can no longer be used.
        maskView = LayoutInflater.from(this).inflate(R.layout.ngr_consult_layout_chat_consultation_maskview, mHintView, false);
        maskView.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) maskView.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        maskView.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                // swallow clicks so the views below the mask do not receive them
            }
        });
        // The modified gravity only takes effect because the params are set back on the view
        // before it is added.
        maskView.setLayoutParams(layoutParams);
        mHintView.addView(maskView);
        maskView.setVisibility(View.GONE);
        // Reads the group conversation's last message; when there is one, its groupName attribute
        // (empty if missing) becomes the title. With no message, the title waits for the detail
        // response, which falls back to the patient name.
        EMMessage lastMessage = EMClient.getInstance().chatManager().getConversation(userId, EMConversation.EMConversationType.GroupChat, true).getLastMessage();
        if (lastMessage != null) {
            groupName = lastMessage.getStringAttribute("groupName", "");
            mHintView.getActionBar().setTitle(groupName);
        }
        initViews();
        // Doctor choices made on the selection screens come back through this event-bus
        // subscription, which is bound to end at DESTROY; pendingAction decides where each choice
        // goes.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                navigateAfterDoctorSelected(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));

    }

    private void initViews() {
        patientInfoLayout = (LinearLayout) findViewById(R.id.ll_patient_info);
        toggleImage = (ImageView) findViewById(R.id.iv_toggle);
        patientImage = (ImageView) findViewById(R.id.patientImg);
        patientNameText = (TextView) findViewById(R.id.tv_patientName);
        sexText = (TextView) findViewById(R.id.tv_sex);
        ageText = (TextView) findViewById(R.id.tv_age);
        payTypeText = (TextView) findViewById(R.id.tv_pay_type);
        patientTagLayout = (TagFlowLayout) findViewById(R.id.patient_tag);
        // Registers the header views for click handling; onClick decides what each id does.
        setClickableItems(new int[]{R.id.ll_patient_info, R.id.ll_toggle, R.id.patientImg, R.id.ll_emr, R.id.ll_meetClinic_detail});
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, gaining or losing; ChatGuideHelper decides whether the guide
        // is shown.
        ChatGuideHelper.showChatGuide(this);
    }


    /**
     * 医生选择结果回调
     *
     * @param doctor
     */
    private void navigateAfterDoctorSelected(Doctor doctor) {
        // Both branches read detail.patient and therefore assume the detail has loaded. Example:
        // extend item 4 sets pendingAction 0, the user picks a doctor, and the appointment-source
        // screen opens with that doctor, the patient and the integer 4.
        if (pendingAction == 0) {
            ARouter.getInstance().build("/select/appointsource")
                    .withSerializable("patient", detail.patient)
                    .withSerializable("KEY_DATA_SERIALIZABLE", doctor)
                    .withSerializable("KEY_DATA_INTEGER", Integer.valueOf(4))
                    .navigation(getActivity());
        } else if (pendingAction == 1) {
//            转诊
            ARouter.getInstance().build("/transfer/choosetransferdate")
                    .withSerializable("doctor", doctor)
                    .withSerializable("patient", detail.patient)
                    .withSerializable("clearTopClassName", ChatActivity.class.getName())
                    .navigation(getActivity());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume runs the group validity check, clears the stale action-bar buttons, then
        // fetches the payment type, which in turn loads the detail and rebuilds the buttons;
        // returning from a cancel or end screen therefore redraws everything from fresh server
        // data.
        checkGroupEnable();
        mHintView.getActionBar().removeAllActions();
        loadPaymentType();
    }

    /**
     * 判断群组是否还有效，无效时显示遮罩并隐藏输入栏
     */
    private void checkGroupEnable() {
        // Asks the server, by consultation id, whether the chat group can still be used; the reply
        // arrives as a plain string.
        IsGroupEnable request = new IsGroupEnable();
        request.meetclinicId = meetClinicId;
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onResult(String s) {
                LogUtils.e(s);
                // Only the exact string "false" shows the mask and hides the primary input row.
                // Any other reply, including an empty one, hides the mask and restores the input,
                // and a failed request leaves both as they were.
                if (!TextUtils.isEmpty(s) && s.equals("false")) {
//                    会诊组已解散
                    maskView.setVisibility(View.VISIBLE);
                    chatFragment.getInputMenu().getPrimaryMenu().setVisibility(View.GONE);
                } else {
                    maskView.setVisibility(View.GONE);
                    chatFragment.getInputMenu().getPrimaryMenu().setVisibility(View.VISIBLE);
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int statusCode, String errorMsg) {
                //ignore
            }
        });
    }

    /**
     * Always clears the bar; buttons are rebuilt only when asked, which updateOperationButtons
     * does for statuses 0 and 1.
     */
    private void refreshActionBar(boolean resetButtons) {
        mHintView.getActionBar().removeAllActions();
        if (resetButtons) setupActionBarButtons();
    }

    /**
     * 设置右上角按钮的出现状态
     */
    private void setupActionBarButtons() {
        // The current doctor is the requester when the request-doctor id equals the logged-in
        // doctor id. A requester gets a cancel button at status 0 or an end button at status 1; in
        // a paid consultation both go straight to the cancel/end screen with refund wording.
        if (detail.meetClinic.getRequestDoctor().intValue() == AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId().intValue()) {
//            申请医生
            if (paymentType == 1) {//付费会诊
                if (detail.status == 0) {
                    mHintView.getActionBar().addAction(new ActionbarFrameLayout.TextAction(getString(R.string.ngr_consult_consultation_quxiaohuizhen)) {
                        @Override
                        public void performAction(View view) {
                            // Opens the cancel screen for this consultation with its request mode
                            // and a fixed refund reason text.
                            ConsultationCancelOrEndActivity.start(getActivity(), true, false, detail.meetClinic.getMeetClinicId().intValue(), detail.meetClinic.requestMode.intValue(), "取消会诊并退款");
                        }
                    });
                } else if (detail.status == 1) {
                    mHintView.getActionBar().addAction(new ActionbarFrameLayout.TextAction(getString(R.string.ngr_consult_consultation_jieshuhuizhen)) {
                        @Override
                        public void performAction(View view) {
                            ConsultationCancelOrEndActivity.start(getActivity(), false, false, detail.meetClinic.getMeetClinicId().intValue(), detail.meetClinic.requestMode.intValue(), "结束会诊并退款");
                        }
                    });
                }

            } else {
                if (detail.status == 0) {
                    mHintView.getActionBar().addAction(new ActionbarFrameLayout.TextAction("取消会诊") {
                        @Override
                        public void performAction(View view) {
                            // A free cancel does not open the cancel screen directly; it first
                            // re-reads the server status through requestCancelConsultation.
                            requestCancelConsultation();
                        }
                    });
                } else if (detail.status == 1) {
                    mHintView.getActionBar().addAction(new ActionbarFrameLayout.TextAction("结束会诊") {
                        @Override
                        public void performAction(View view) {
                            // Ending a free consultation opens the end screen directly, with a
                            // reason text that mentions no refund.
                            ConsultationCancelOrEndActivity.start(getActivity(), false, true, detail.meetClinic.getMeetClinicId().intValue(), detail.meetClinic.requestMode.intValue(), "结束会诊");
                        }
                    });
                }
            }
        } else {
//            非申请医生
            if (detail.meetCenter) {
                return;
            }
            // A non-requester gets no button when detail.meetCenter is set, or when requestMode is
            // 2 and meetStatus is 0 or 2; a null meetStatus skips that second test.
            if (detail.meetClinic.requestMode.intValue() == 2
                    && detail.meetStatus != null
                    && (detail.meetStatus.intValue() == 0 || detail.meetStatus.intValue() == 2)) {
                return;
            }
            if (paymentType == 1) {//付费会诊
                // In a paid consultation the reply button appears for every status except 0; in a
                // free one it appears whatever the status.
                if (detail.status != 0) {
                    mHintView.getActionBar().addAction(new ActionbarFrameLayout.TextAction("回复意见") {
                        @Override
                        public void performAction(View view) {
                            goToConsultationReply();
                        }
                    });

                }
            } else {//免费会诊
                mHintView.getActionBar().addAction(new ActionbarFrameLayout.TextAction("回复意见") {
                    @Override
                    public void performAction(View view) {
                        goToConsultationReply();
                    }
                });
            }
        }

        // After the buttons, a free, non-team consultation that already has a result id and is at
        // status 0 submits its result automatically on each rebuild. Example: status 0, resultId
        // 12, team false and paymentType 0 submits; the same with paymentType 1 does not.
        if (detail.resultId != 0 && !detail.team && detail.status == 0) {//有结果订单,不是组队
            if (paymentType != 1) {
                submitConsultationResult();
            }
        }
    }

    //申请者请求取消会诊
    private void requestCancelConsultation() {
        // Fetches a fresh detail before cancelling so a consultation changed elsewhere is not
        // cancelled from stale data; the fresh response is only inspected, not stored in detail.
        LoadingDialog.show(getActivity());
        GetMeetclinicDetailRequest request = new GetMeetclinicDetailRequest();
        request.clinicId = detail.meetClinic.getMeetClinicId();
        // The request uses the consultation id from the loaded detail and the doctor id from the
        // session.
        request.doctorId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId();
        LoadingDialog.show(getActivity());
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {

            @Override
            public void onSuccess(Serializable response) {
                LoadingDialog.dismiss();
                MeetClinicDetailResponse serverDetail = (MeetClinicDetailResponse) response;
                // Only a server status still at 0 opens the cancel screen; any other status asks
                // the user to refresh.
                if (serverDetail.status == 0) {
                    ConsultationCancelOrEndActivity.start(getActivity(), true, true, detail.meetClinic.getMeetClinicId().intValue(), detail.meetClinic.requestMode.intValue(), "取消会诊");
                } else {
                    ToastUtil.show("该会诊单已有其他操作，请刷新", Toast.LENGTH_SHORT);
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int statusCode, String errorMsg) {
                LoadingDialog.dismiss();
                ToastUtil.show(getText(R.string.ngr_consult_consultation_get_detail_fail), Config.mediumDelay);
            }
        });
    }


    //提交会诊结果
    private void submitConsultationResult() {
        // Builds the result from the loaded detail plus the session doctor's department, id and
        // organ; ConsultResultSubmitAction sends it.
        MeetClinicResult meetClinicResult = new MeetClinicResult();
        meetClinicResult.setMeetClinicResultId(detail.resultId);
        meetClinicResult.setMeetClinicId(detail.meetClinic.getMeetClinicId());
        meetClinicResult.setExeDepart(AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getDepartment());
        meetClinicResult.setExeDoctor(AppSession.doctor.getDoctorId());
        meetClinicResult.setExeOrgan(AppSession.doctor.getOrgan());

        ConsultResultSubmitAction action = new ConsultResultSubmitAction(this, meetClinicResult);
        // The two callbacks below only close the loading dialog, so the user sees no success or
        // failure message for this submission.
        action.setSuccessListener(successCallback);
        action.setFailCallback(failCallback);
        action.send();
        LoadingDialog.show(this);
    }


    /**
     * Shared success and failure handlers of submitConsultationResult; each only dismisses the
     * loading dialog.
     */
    private ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            LoadingDialog.dismiss();
        }
    };
    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int errorCode, String message) {
            LoadingDialog.dismiss();
        }
    };

    /**
     * 获取会诊详情
     */
    private void loadConsultationDetail() {
        // Free-consultation path, chosen by loadPaymentType. Id 0 returns immediately, so detail
        // stays null and no buttons appear.
        if (meetClinicId == 0) return;
        GetMeetclinicDetailRequest request = new GetMeetclinicDetailRequest();
        request.clinicId = meetClinicId;
        request.doctorId = AppSession.doctor.doctorId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                // Overwrites the previous detail, so every resume replaces what the buttons and
                // header use.
                detail = (MeetClinicDetailResponse) response;
                // A title taken from the last chat message is kept; only an empty one is replaced
                // by the patient name plus a suffix.
                if (TextUtils.isEmpty(groupName)) {
                    groupName = detail.patient.getPatientName() + "的会诊";
                    mHintView.getActionBar().setTitle(groupName);
                }
                // Buttons first, then the header; both read the detail just stored.
                updateOperationButtons();//更新操作按钮
                bindPatientInfo();//绑定患者信息
            }

        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int statusCode, String errorMsg) {
                // A failed load only toasts and leaves the previous detail in place.
                ToastUtil.show(getText(R.string.ngr_consult_consultation_get_detail_fail), Config.mediumDelay);
            }
        });
    }

    @Override
    public Fragment initRootFragment() {
        // The fragment receives the intent extras (chat id, chatType, bussType and the
        // consultation id) plus the id again as a string under "meetclinicid"; this activity
        // registers itself for all five fragment callbacks.
        chatFragment = new ChatFragment();
        Bundle bundle = getIntent().getExtras();
        bundle.putString("meetclinicid", String.valueOf(getIntent().getIntExtra("mMeetClinicId", 0)));
        chatFragment.setArguments(bundle);
        chatFragment.setPhrasebookListener(this);
        chatFragment.setVideoCallListener(this);
        chatFragment.setTransferListener(this);
        chatFragment.setChatFragmentListener(this);
        chatFragment.setInspectListener(this);
        return chatFragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 保证只有一个聊天页面
        if (intent.getBooleanExtra("ngr_flag_clear_top", false)) {
            // An intent carrying ngr_flag_clear_top is dropped entirely, without calling the
            // superclass.
            return;
        }
        // For the same chat id the superclass handles the intent; for a different one this screen
        // finishes and restarts with the new intent, so one instance never shows two chats.
        String newUserId = intent.getStringExtra("userId");

        if (userId.equals(newUserId)) super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are handed to the fragment.
        chatFragment.onBackPressed();

    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
        // Called by the fragment for each outgoing message: tags it with the sender's avatar, the
        // consultation id as busId, gender, busType "1", groupName and name, adds a push payload,
        // then reports the message to the server.
        Doctor doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        // A null photo becomes an empty avatar string; the photo value is otherwise converted with
        // String.valueOf.
        setMessageAttribute(message, "avatar", doctor.getPhoto() == null ? "" : String.valueOf(doctor.getPhoto()));
        setMessageAttribute(message, "busId", "" + meetClinicId);
        setMessageAttribute(message, "gender", doctor.getGender());
        setMessageAttribute(message, "busType", "1");
        // A null groupName (no last message and no detail yet) is skipped by setMessageAttribute,
        // so the key is simply absent.
        setMessageAttribute(message, "groupName", groupName);
        setMessageAttribute(message, "name", doctor.getName());
        try {
            // The em_apns_ext attribute is a one-field JSON object holding em_push_title, the
            // notifier's ticker text for this message, written with the shared Jackson factory. An
            // IOException only prints the trace and the notice is still sent.
            StringWriter w = new StringWriter();
            JsonGenerator jsonFactory = JsonParse.getInstance().getJsonFactory().createGenerator(w);
            jsonFactory.writeStartObject();
            jsonFactory.writeStringField("em_push_title",
                    EaseUI.getInstance().getNotifier().getTickerNotifyText(message));
            jsonFactory.writeEndObject();
            jsonFactory.close();
            setMessageAttribute(message, "em_apns_ext", w.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs after all attributes are set, so the notice reads the final message.
        sendMessageNotice(message);

    }

    /**
     * Null values are skipped instead of stored; empty strings are stored as they are.
     */
    public static void setMessageAttribute(EMMessage message, String key, String value) {
        if (value == null)
            return;
        message.setAttribute(key, value);
    }

    public void sendMessageNotice(EMMessage message) {
        // Maps the message to a server notice: a text body gives type 1, or 2 when
        // MessageTxtImageUtils sees an image in it, both with the text as description; voice gives
        // type 3 with a fixed description. Any other message type keeps type 1 with a null
        // description.
        String des = null;
        int messageType = 1;
        //消息类型, 1:文本，2 ：图片 ，3：语音
        if (message.getType() == EMMessage.Type.TXT) {
            boolean isImage = MessageTxtImageUtils.isImage((EMTextMessageBody) message.getBody());
            if (isImage) {
                des = ((EMTextMessageBody) message.getBody()).getMessage();
                messageType = 2;
            } else {
                des = ((EMTextMessageBody) message.getBody()).getMessage();
                messageType = 1;
            }
        } else if (message.getType() == EMMessage.Type.VOICE) {
            des = "您有一条语音消息";
            messageType = 3;
        }
        // Sends the message's uuid attribute, empty when missing, with "1" and the consultation
        // id; the subscription is bound to DESTROY and both result and error are ignored.
        HttpClient.getInstance().create(ConsultationApi.class).sendDoctorMessage(message.getStringAttribute("uuid", ""),
                "1", meetClinicId, messageType, des)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<Boolean>() {
            @Override
            public void onNext(Boolean response) {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return null;
    }

    @Override
    public void onEnterToChatDetails() {
    }

    @Override
    public void onAvatarClick(String username) {
    }

    @Override
    public void onAvatarLongClick(String username) {
    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        // Only detail-style messages are handled. The id comes from the busId attribute, "0" when
        // missing; a non-numeric value is ignored but the click is still reported as handled by
        // returning true.
        if (MessageTxtImageUtils.isDetailMessage(message) || MessageTxtImageUtils.isConsultatonDetailMessage(message)) {
            try {
                String meetclikicId = message.getStringAttribute("busId", "0");
                int meetClinicId = Integer.valueOf(meetclikicId);
                // Example: busId "57" with paymentType 0 opens the free detail screen for 57; any
                // other payment type opens the paid detail screen, both with clear-top and
                // new-task flags.
                if (paymentType == 0) {
                    //非付费会诊
                    ConsultationDetailActivity.start(this, meetClinicId, null, true, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    //付费会诊
                    ConsultationPayDetailActivity.startWithFlags(this, meetClinicId, null, true, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                }

            } catch (NumberFormatException e) {
                //ignore
            }
            return true;
        }
        // Every other message is left unhandled here by returning false.
        return false;
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {

    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        // Item 6 opens the phone dialog, the paid or the free version by paymentType. Item 4 sets
        // pendingAction 0 and opens doctor selection with the integer 4, and the chosen doctor
        // returns through the event-bus subscription from onCreate. Both return true; other ids
        // return false.
        if (itemId == 6) {
            if (paymentType == 1) {
                showPhoneCallDialog();
            } else {
                showCallDialog();
            }
            return true;
        } else if (itemId == 4) {
            pendingAction = 0;
            ARouter.getInstance().build("/select/main")
                    .withSerializable("KEY_DATA_INTEGER", Integer.valueOf(4))
                    .navigation(getActivity());
            return true;
        }
        return false;
    }

    @Override
    public ArrayList<ChatFragment.ExtendItem> getExtendItems() {
        // The extend-menu items offered to the fragment, in display order.
        ArrayList<ChatFragment.ExtendItem> extendItems = new ArrayList<>();
        extendItems.add(ChatFragment.ExtendItem.TakePic);
        extendItems.add(ChatFragment.ExtendItem.Picture);
        extendItems.add(ChatFragment.ExtendItem.CALL);
        extendItems.add(ChatFragment.ExtendItem.Video);
        extendItems.add(ChatFragment.ExtendItem.Phrasebook);
        extendItems.add(ChatFragment.ExtendItem.Transfer);
        return extendItems;
    }

    @Override
    public void hideTopview() {
        // Same collapse as the header toggle in onClick, arrow included.
        patientInfoLayout.setVisibility(View.GONE);
        toggleImage.setBackgroundResource(R.drawable.arrowdown);
    }

    @Override
    public void goToPhrasebook() {
        // The phrasebook screen gets bussType as an Integer parsed from "1"; the chosen phrase
        // returns in onActivityResult under REQUEST_CODE_PHRASEBOOK.
        Intent intent = new Intent(this, PhrasebookActivity.class);
        intent.putExtra("bussType", Integer.valueOf("1"));
        startActivityForResult(intent, ChatFragment.REQUEST_CODE_PHRASEBOOK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK phrasebook result with a non-empty phrase reaches the input bar; cancelled
        // results and empty phrases are dropped.
        if (RESULT_OK == resultCode) {
            if (requestCode == ChatFragment.REQUEST_CODE_PHRASEBOOK) {    //快捷用语回复
                String msg = data.getStringExtra("phrase");
                if (StringUtils.isEmpty(msg)) {
                    return;
                }
                chatFragment.getInputMenu().getPrimaryMenu().onPhraseSelected(msg);
            }
        }
    }


    @Override
    public void goToVideoCall() {
        // A non-null validity response joins directly; a null one first shows the time-limit hint
        // and joins after the user acknowledges it, so both paths end in joinVideoMeeting. A
        // failed request only toasts.
        MeetingIsValidRequest isValidRequest = new MeetingIsValidRequest();
        isValidRequest.meetclinicId = meetClinicId;
        RequestHelper.request(isValidRequest, new RequestHelper.ObjectSuccessCallback<MeetingIsValidResponse>() {
            @Override
            public void onSuccess(MeetingIsValidResponse response) {
                if (response != null) {
                    joinVideoMeeting();
                } else {
                    showMeetingTimeLimitDialog();
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int statusCode, String errorMsg) {
                ToastUtil.show(R.string.ngr_consult_videochat_join_fail_getroomid_failed);
            }
        });

    }

    private void showMeetingTimeLimitDialog() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ChatActivity.this);
        builder.setMessage(getString(R.string.ngr_consult_meeting_time_max_limit_hint));
        builder.setNeutralButton(getString(R.string.ngr_consult_roger), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Acknowledging the hint is what continues into the meeting.
                joinVideoMeeting();
            }
        });
        builder.create().show();
    }

    private void joinVideoMeeting() {
        // 显示正在创建房间
        LoadingDialog.showDeprecated(ChatActivity.this, R.string.ngr_consult_videochat_creating_room);

        // Asks the server for a meeting room for this doctor and consultation. The loading dialog
        // opened above is dismissed on every exit path of both callbacks.
        VideoCallMeetingAinemo videoCallMeetingAinemo = new VideoCallMeetingAinemo();
        // The doctor id is converted with Integer.valueOf from the session's doctorId.
        videoCallMeetingAinemo.doctorid = Integer.valueOf(AppSession.doctorId);
        videoCallMeetingAinemo.meetclinicId = meetClinicId;
        RequestHelper.request(videoCallMeetingAinemo, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {

                // Room data can arrive before the consultation detail, but inviting needs the
                // detail's request mode, so the user is asked to wait instead.
                if (detail == null) {
                    LoadingDialog.dismiss();
                    ToastUtil.show(R.string.ngr_consult_consultation_wait_to_get_detail, Config.shortDelay);
                    return;
                }

                VideoCallMeetingAinemoResponse vm = (VideoCallMeetingAinemoResponse) response;
                // This local detail is the room detail and hides the field of the same name; the
                // consultation detail is reached as ChatActivity.this.detail further down.
                final VideoCallMeetingAinemoResponse.Detail detail = vm.detail;
                final String meetingNumber = detail.meetingNumber;
                // When isNew is set, every returned target becomes an EndPoint built from its
                // login id, token id and doctor id (the last two as strings), and an InviteData
                // describes the inviting doctor and the room.
                if (vm.isNew) {//新开通话，邀请参会医生
                    final ArrayList<EndPoint> endPoints = new ArrayList<>();
                    for (VideoCallMeetingAinemoResponse.Param p : vm.targets) {
                        endPoints.add(new EndPoint(p.loginId, String.valueOf(p.tokenId), String.valueOf(p.doctorId)));
                    }
                    final InviteBean.InviteData inviteData = new InviteBean.InviteData();
                    inviteData.doctorName = AppSession.doctor.getName();
                    inviteData.doctorId = AppSession.doctorId;
                    inviteData.avatar = String.valueOf(AppSession.doctor.getPhoto());

                    inviteData.roomNumber = meetingNumber;

                    inviteData.session = new Session();
                    // The session id is a fixed prefix plus the consultation id, e.g.
                    // "nemo_meetclinic_57".
                    inviteData.session.id = "nemo_meetclinic_" + meetClinicId;
                    inviteData.roomPwd = detail.password;
                    inviteData.meetClinicId = "" + meetClinicId;
                    inviteData.proTitleText = AppSession.doctor.proTitleText;
                    inviteData.session.requestMode = ChatActivity.this.detail.meetClinic.requestMode;
                    // The shared video session allows one call at a time: while a call is on, the
                    // user is told to retry. Otherwise the calling flag is set before the video
                    // screen starts, so a second tap meets the retry toast, and the meeting starts
                    // only once that screen reports ready.
                    if (VideoChatManager.getInstance().session.isCalling()) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(R.string.ngr_consult_toast_videochating_retry, Toast.LENGTH_SHORT);
                    } else {
                        VideoChatManager.getInstance().session.setCalling(true);
                        NemoVideoActivity.start(ChatActivity.this, new NemoVideoActivity.OnReadyListener() {
                            @Override
                            public void onReady() {
                                VideoChatManager.getInstance().session.startMeeting(AppSession.doctor.getName(), detail.meetingNumber, detail.password, endPoints, inviteData, ConnectionInfo.BussType.TYPE_MEETCLINIC);
                            }
                        }, new MeetClinicCallback(ChatActivity.this, meetClinicId));
                        LoadingDialog.dismiss();
                    }

                } else {
//                    入会

                    LoadingDialog.dismiss();
                    // Joining an existing room follows the same one-call rule but joins with the
                    // room number and password instead of inviting anyone.
                    if (VideoChatManager.getInstance().session.isCalling()) {
                        ToastUtil.show(R.string.ngr_consult_toast_videochating_retry, Toast.LENGTH_SHORT);
                    } else {
                        VideoChatManager.getInstance().session.setCalling(true);
                        NemoVideoActivity.start(ChatActivity.this, new NemoVideoActivity.OnReadyListener() {
                            @Override
                            public void onReady() {
                                VideoChatManager.getInstance().session.joinMeeting(AppSession.doctor.getName(), detail.meetingNumber, detail.password, ConnectionInfo.BussType.TYPE_MEETCLINIC);
                            }
                        }, new MeetClinicCallback(ChatActivity.this, meetClinicId));
                        LoadingDialog.dismiss();

                    }
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int statusCode, String errorMsg) {

                LoadingDialog.dismiss();

                // Status 609 shows the server's own message; every other failure shows the generic
                // room-creation error.
                if (statusCode == 609) {
                    ToastUtil.show(errorMsg);
                } else {
                    ToastUtil.show(R.string.ngr_consult_videochat_createromm_failed);
                }
            }
        });

    }


    @Override
    public void enlargeVideo() {
        // While a consultation or talk call is running the video screen is resumed; a running call
        // of any other type does nothing. With no call running the room is validated again and
        // rejoined.
        if (VideoChatManager.getInstance().session.isCalling() && VideoChatManager.getInstance().session.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_MEETCLINIC) {//会诊视频进行中
            NemoVideoActivity.resume();
        } else if (VideoChatManager.getInstance().session.isCalling() && VideoChatManager.getInstance().session.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TALK) {
            NemoVideoActivity.resume();
        } else if (!VideoChatManager.getInstance().session.isCalling()) {//Maybe we have disconnected from the meeting.
            LogUtils.w("Maybe we have disconnect from meeting, rejoin!");
            LoadingDialog.show(this);
            MeetingIsValidRequest isValidRequest = new MeetingIsValidRequest();
            isValidRequest.meetclinicId = meetClinicId;
            RequestHelper.request(isValidRequest, new RequestHelper.ObjectSuccessCallback<MeetingIsValidResponse>() {
                @Override
                public void onSuccess(MeetingIsValidResponse response) {
                    LoadingDialog.dismiss();
                    if (response != null) {
                        // A response without a meeting number cannot be joined and shows the
                        // invalid-room toast, as a null response does below.
                        if (response == null || StringUtils.isEmpty(response.meetingNumber)) {
                            ToastUtil.show(R.string.ngr_consult_videochat_conference_room_invalid);
                        } else {
                            NemoVideoActivity.start(ChatActivity.this, new NemoVideoActivity.OnReadyListener() {
                                @Override
                                public void onReady() {
                                    // Joins with the room number and password from the validity
                                    // response rather than from a new room request.
                                    VideoChatManager.getInstance().session.joinMeeting(AppSession.doctor.getName(), response.meetingNumber, response.password,
                                            ConnectionInfo.BussType.TYPE_MEETCLINIC);
                                }
                            }, new MeetClinicCallback(ChatActivity.this, meetClinicId));
                        }
                    } else {
                        ToastUtil.show(R.string.ngr_consult_videochat_conference_room_invalid);
                    }
                }
            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int statusCode, String errorMsg) {
                    LoadingDialog.dismiss();
                    ToastUtil.show(R.string.ngr_consult_videochat_join_fail_getroomid_failed);
                    // After a failed lookup the enlarge view is checked again, so it hides when
                    // the room cannot be found.
                    checkMeetClinicRoomStatus(chatFragment.getEnlargeView());
                }
            });
        }
    }

    @Override
    public int login() {
        // login, isOnline and isOffHook let the fragment query the shared video manager; off-hook
        // here means a call is in progress.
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

    @Override
    public void checkMeetClinicRoomStatus(final View view) {
        // The given view is shown only when the server returns a room; a null response or a
        // failure hides it.
        MeetingIsValidRequest isValidRequest = new MeetingIsValidRequest();
        isValidRequest.meetclinicId = meetClinicId;
        RequestHelper.request(isValidRequest, new RequestHelper.ObjectSuccessCallback<MeetingIsValidResponse>() {
            @Override
            public void onSuccess(MeetingIsValidResponse response) {
                if (response != null) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int statusCode, String errorMsg) {
                view.setVisibility(View.GONE);
            }
        });
    }


    /**
     * 显示免费电话呼叫选择框
     */
    public void showCallDialog() {
        // Free-consultation phone dialog; without a loaded detail it only toasts.
        if (detail == null) {
            ToastUtil.show(R.string.ngr_consult_consultation_wait_to_get_detail, Config.shortDelay);
            return;
        }
        final ArrayList<MeetClinicDetailResponse.TargetPhone> phones;
        final String[] names;
        CustomDialog.AlertDialogBuilder builder;

        // First reduces the doctor's role and the consultation state to one mode number, then uses
        // mode and the overtime flag to choose who may be called.
        boolean isRequestDoctor = detail.meetClinic.getRequestDoctor().intValue() == AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId().intValue();
        int mode;
        if (!isRequestDoctor) {
//            非申请医生本地检查会诊结果和会诊状态
            if (meetClinicResult != null && meetClinicResult.getTargetTeams()) {
                // A non-requester holding a passed-in team result uses the result's execution
                // status: 0 gives 5, 1 gives 6, 2 gives 2, anything else 0.
                switch (meetClinicResult.getExeStatus()) {
                    case 0:
                        mode = 5;
                        break;
                    case 1:
                        mode = 6;
                        break;
                    case 2:
                        mode = 2;
                        break;
                    default:
                        mode = 0;
                }
            } else if (meetClinicResult != null || !detail.team) {
                // Without a team result, status comes from the passed-in result when there is one,
                // otherwise from the detail; 1, 0, 2, 8 and 9 give modes 1, 0, 2, 3 and 4,
                // anything else 0.
                int status;
                if (meetClinicResult == null) {
                    status = detail.status;
                } else {
                    status = meetClinicResult.getExeStatus();
                }
                switch (status) {
                    case 1:
                        mode = 1;
                        break;
                    case 0:
                        mode = 0;
                        break;
                    case 2:
                        mode = 2;
                        break;
                    case 8:
                        mode = 3;
                        break;
                    case 9:
                        mode = 4;
                        break;
                    default:
                        mode = 0;
                }
            } else {
                // A team consultation with no passed-in result maps detail.status 1, 0 and 2 to 6,
                // 5 and 2, anything else 0.
                switch (detail.status) {
                    case 1:
                        mode = 6;
                        break;
                    case 0:
                        mode = 5;
                        break;
                    case 2:
                        mode = 2;
                        break;
                    default:
                        mode = 0;
                }
            }
        } else {
//            申请医生
            switch (detail.status) {
                // The requester maps detail.status 1, 0, 2, 8 and 9 to 8, 7, 9, 11 and 10; an
                // unknown status gives 0, which then uses the non-requester list.
                case 1:
                    mode = 8;
                    break;
                case 0:
                    mode = 7;
                    break;
                case 2:
                    mode = 9;
                    break;
                case 8:
                    mode = 11;
                    break;
                case 9:
                    mode = 10;
                    break;
                default:
                    mode = 0;
            }
        }

//            isOverTime为会诊超时标签。
        if (mode < 9 && (mode < 2 || mode > 4) || !detail.meetClinic.getIsOverTime()) {
            // The outer test passes when the consultation is not overtime, or when mode is 0, 1 or
            // 5 to 8. Example: requester at status 2 gives mode 9; not overtime it reaches this
            // list with patient and doctors, overtime it drops to the patient-only branch below. A
            // non-requester at status 8 gives mode 3 and, when overtime, only sees the timeout
            // notice.
            if (mode >= 7 && mode < 10) {
//                申请医生：患者及各会诊医生
                int n = detail.targetPhones.size();
                // Requester list: the patient first, then each target doctor that has a phone
                // number, busy ones labelled as busy.
                phones = new ArrayList<>();
                ArrayList<String> nameList = new ArrayList<>();
                nameList.add(detail.patient.getPatientName());

                MeetClinicDetailResponse.TargetPhone phone = new MeetClinicDetailResponse.TargetPhone();
                phone.name = detail.patient.getPatientName();
                phone.phone = detail.patient.getMobile();
                phones.add(phone);

                // Names and phones grow together and skip the same entries, so the dialog index
                // picks the matching phone. Example: target A without a number and busy target B
                // give names [patient, B busy] and phones [patient, B]; tapping index 1 shows the
                // try-later message instead of calling.
                for (int i = 1; i <= n; i++) {
                    if (StringUtils.isEmpty(detail.targetPhones.get(i - 1).phone)) {//电话号码为空跳过
                        continue;
                    }

                    if (detail.targetPhones.get(i - 1).busyFlag == 0) {
                        nameList.add(detail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2));
                    } else {
                        nameList.add(detail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2) + "     (" + getText(R.string.ngr_consult_consultation_mang) + ")");
                    }
                    phones.add(detail.targetPhones.get(i - 1));
                }
                names = new String[nameList.size()];
                nameList.toArray(names);

                builder = new CustomDialog.AlertDialogBuilder(this);
                builder.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
                // When AppKey.isZlys() is true, the default title is replaced with a fixed string.
                if (AppKey.isZlys()) builder.setTitle("平台免费电话");
                builder.setItems(names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A call request carries two numbers, the logged-in doctor's mobile first
                        // and the callee's second; a callee with a non-zero busy flag is not
                        // dialled.
                        final List<String> numbers = new ArrayList<String>();
                        numbers.add(AppSession.doctor.getMobile());
                        numbers.add(phones.get(which).phone);
                        if (phones.get(which).busyFlag != 0) {
                            CustomDialog.AlertDialogBuilder builder1 = new CustomDialog.AlertDialogBuilder(ChatActivity.this);
                            builder1.setMessage(R.string.ngr_consult_consultation_try_later);
                            builder1.setPositiveButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                        } else {
                            LoadingDialog.showDeprecated(ChatActivity.this, R.string.ngr_consult_consultation_call_hint);
                            // SdkCallbackRequest places the call; callResultCallback and
                            // callFailCallback close the loading dialog and report the outcome.
                            SdkCallbackRequest callbackRequest = new SdkCallbackRequest(ChatActivity.this, numbers);
                            callbackRequest.setSuccessListener(callResultCallback);
                            callbackRequest.setFailCallback(callFailCallback);
                            callbackRequest.send();
                        }
                    }

                });
                builder.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            } else if (mode < 7) {
//                非申请医生：申请医生及其他会诊医生
                phones = new ArrayList<>();
                // Non-requester list: the requesting doctor first, then the other target doctors,
                // leaving out entries without a number and the entry whose number equals the
                // logged-in doctor's mobile.
                final ArrayList<String> stringList = new ArrayList<>();

                MeetClinicDetailResponse.TargetPhone phone = new MeetClinicDetailResponse.TargetPhone();
                // The requester entry is built by hand from the consultation's request doctor name
                // and mobile.
                phone.name = detail.meetClinic.requestDoctorText + getString(R.string.ngr_consult_doctor2);
                phone.phone = detail.meetClinic.getMobile();
                //申请医生的忙碌标志
                if (detail.meetClinic.getRequestBusyFlag().intValue() == 0) {
                    // The request busy flag is normalised to busyFlag 0 or 1, so the tap handler
                    // treats the requester like any target doctor.
                    stringList.add(detail.meetClinic.requestDoctorText + getString(R.string.ngr_consult_doctor2));
                    phone.busyFlag = 0;
                } else {
                    stringList.add(detail.meetClinic.requestDoctorText + getString(R.string.ngr_consult_doctor2) + "     (" + getText(R.string.ngr_consult_consultation_mang) + ")");
                    phone.busyFlag = 1;
                }
                phones.add(phone);

                int n = detail.targetPhones.size();
                for (int i = 1; i <= n; i++) {
                    if (StringUtils.isEmpty(detail.targetPhones.get(i - 1).phone)) {//电话号码为空和自己跳过
                        continue;
                    }
                    if (AppSession.doctor.getMobile().equals(detail.targetPhones.get(i - 1).phone)) {//电话号码为空和自己跳过
                        continue;
                    }
                    if (detail.targetPhones.get(i - 1).busyFlag == 0) {
                        stringList.add(detail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2));
                    } else {
                        stringList.add(detail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2) + "     (" + getText(R.string.ngr_consult_consultation_mang) + ")");
                    }
                    phones.add(detail.targetPhones.get(i - 1));
                }
                names = new String[stringList.size()];
                stringList.toArray(names);


                builder = new CustomDialog.AlertDialogBuilder(this);
                builder.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
                if (AppKey.isZlys()) builder.setTitle("平台免费电话");
                builder.setItems(names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final List<String> numbers = new ArrayList<String>();
                        numbers.add(AppSession.doctor.getMobile());
                        numbers.add(phones.get(which).phone);
                        if (phones.get(which).busyFlag != 0) {
                            CustomDialog.AlertDialogBuilder builder1 = new CustomDialog.AlertDialogBuilder(ChatActivity.this);
                            builder1.setMessage(R.string.ngr_consult_consultation_try_later);
                            builder1.setPositiveButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                        } else {
                            LoadingDialog.showDeprecated(ChatActivity.this, R.string.ngr_consult_consultation_call_hint);
                            SdkCallbackRequest callbackRequest = new SdkCallbackRequest(ChatActivity.this, numbers);
                            callbackRequest.setSuccessListener(callResultCallback);
                            callbackRequest.setFailCallback(callFailCallback);
                            callbackRequest.send();
                        }
                    }

                });
                // setCancelable(false) keeps this list open on back presses until a name or cancel
                // is chosen.
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            } else {
//                仅可拨打患者
                phones = new ArrayList<>();
                // The remaining modes here, 10 and 11 (requester at status 9 or 8), may call only
                // the patient.
                names = new String[1];
                names[0] = detail.patient.getPatientName();
                MeetClinicDetailResponse.TargetPhone phone = new MeetClinicDetailResponse.TargetPhone();
                phone.name = detail.patient.getPatientName();
                phone.phone = detail.patient.getMobile();
                phones.add(phone);
                builder = new CustomDialog.AlertDialogBuilder(this);
                builder.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
                if (AppKey.isZlys()) builder.setTitle("平台免费电话");
                builder.setItems(names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The list holds only the patient, so index 0 is the sole choice; the
                        // patient has no busy check.
                        if (which == 0) {
                            final List<String> numbers = new ArrayList<String>();
                            numbers.add(AppSession.doctor.getMobile());
                            numbers.add(phones.get(which).phone);
                            LoadingDialog.showDeprecated(ChatActivity.this, R.string.ngr_consult_consultation_call_hint);
                            SdkCallbackRequest callbackRequest = new SdkCallbackRequest(ChatActivity.this, numbers);
                            callbackRequest.setSuccessListener(callResultCallback);
                            callbackRequest.setFailCallback(callFailCallback);
                            callbackRequest.send();
                        }
                    }
                });
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        } else if (mode >= 7) {
//            超时后申请医生仅可拨打患者
            phones = new ArrayList<>();
            // Overtime requester modes 9, 10 and 11 reach this branch and may call only the
            // patient.
            names = new String[1];
            names[0] = detail.patient.getPatientName();
            MeetClinicDetailResponse.TargetPhone phone = new MeetClinicDetailResponse.TargetPhone();
            phone.name = detail.patient.getPatientName();
            phone.phone = detail.patient.getMobile();
            phones.add(phone);
            builder = new CustomDialog.AlertDialogBuilder(this);
            builder.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
            if (AppKey.isZlys()) builder.setTitle("平台免费电话");
            builder.setItems(names, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        final List<String> numbers = new ArrayList<String>();
                        numbers.add(AppSession.doctor.getMobile());
                        numbers.add(phones.get(which).phone);
                        LoadingDialog.showDeprecated(ChatActivity.this, R.string.ngr_consult_consultation_call_hint);
                        SdkCallbackRequest callbackRequest = new SdkCallbackRequest(ChatActivity.this, numbers);
                        callbackRequest.setSuccessListener(callResultCallback);
                        callbackRequest.setFailCallback(callFailCallback);
                        callbackRequest.send();
                    }
                }
            });
            builder.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else {
            // What remains are overtime modes 2, 3 and 4, which only get the timeout notice with
            // no call option.
            builder = new CustomDialog.AlertDialogBuilder(this);
            builder.setMessage(R.string.ngr_consult_consultation_call_fail_cause_timeout);
            builder.setCancelable(false).setPositiveButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                }
            }).create().show();
        }
    }

    /**
     * Handles a failed call request: closes the loading dialog and shows the call-failed toast.
     */
    private ActionCallbacks.FailCallback callFailCallback = new ActionCallbacks.FailCallback() {


        @Override
        public void processFail(int errorCode, String message) {
            LoadingDialog.dismiss();
            ToastUtil.show(ChatActivity.this.getText(R.string.ngr_consult_consultation_call_fail), Config.shortDelay);
        }
    };

    private ActionCallbacks.RequestSuccessListener callResultCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {

            LoadingDialog.dismiss();
            // Success is judged by finding "code":200 in the raw response text; any other body
            // counts as a failed call.
            String s = responseInfo.result;
            if (s.indexOf("\"code\":200") != -1) {
                ToastUtil.show(ChatActivity.this.getText(R.string.ngr_consult_consultation_call_ok_hint), Config.shortDelay);
            } else {
                ToastUtil.show(ChatActivity.this.getText(R.string.ngr_consult_consultation_call_fail), Config.shortDelay);
            }

        }
    };

    private void showPhoneCallDialog() {
        // Paid-consultation phone dialog. It decides from detail.status and the overtime flag
        // alone, ignoring meetClinicResult, and uses the doctor captured in onCreate.
        if (detail == null) {
            ToastUtil.show(R.string.ngr_consult_consultation_wait_to_get_detail, Config.shortDelay);
            return;
        }
        boolean isRequestDoctor = detail.meetClinic.getRequestDoctor().intValue() == doctor.getDoctorId().intValue();
        final ArrayList<MeetClinicDetailResponse.TargetPhone> phones;
        final String[] names;
        CustomDialog.AlertDialogBuilder builder;
        if (isRequestDoctor) {//当前医生就是申请医生
            // For the requester, a status outside 0, 1 and 2 allows only the patient; statuses 0
            // to 2 list the patient and every doctor with a number, whatever the overtime flag.
            if (detail.status != 0 && detail.status != 1 && detail.status != 2) {
//                仅可拨打患者
                phones = new ArrayList<>();
                names = new String[1];
                names[0] = detail.patient.getPatientName();
                MeetClinicDetailResponse.TargetPhone phone = new MeetClinicDetailResponse.TargetPhone();
                phone.name = detail.patient.getPatientName();
                phone.phone = detail.patient.getMobile();
                phones.add(phone);
                builder = new CustomDialog.AlertDialogBuilder(getActivity());
                builder.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
                if (AppKey.isZlys()) builder.setTitle("平台免费电话");
                builder.setItems(names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            final List<String> numbers = new ArrayList<String>();
                            numbers.add(doctor.getMobile());
                            numbers.add(phones.get(which).phone);
                            LoadingDialog.showDeprecated(getActivity(), R.string.ngr_consult_consultation_call_hint);
                            SdkCallbackRequest callbackRequest = new SdkCallbackRequest(getActivity(), numbers);
                            callbackRequest.setSuccessListener(callResultCallback);
                            callbackRequest.setFailCallback(callFailCallback);
                            callbackRequest.send();
                        }
                    }
                });
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            } else {
                //当前医生是申请会诊医生,且会诊待处理、进行中或已结束
                int n = detail.targetPhones.size();
                phones = new ArrayList<>();
                ArrayList<String> nameList = new ArrayList<>();
                // Same pairing of names and phones as in showCallDialog, so the tapped index
                // matches the phone.
                nameList.add(detail.patient.getPatientName());

                MeetClinicDetailResponse.TargetPhone phone = new MeetClinicDetailResponse.TargetPhone();
                phone.name = detail.patient.getPatientName();
                phone.phone = detail.patient.getMobile();
                phones.add(phone);

                for (int i = 1; i <= n; i++) {
                    if (StringUtils.isEmpty(detail.targetPhones.get(i - 1).phone)) {//电话号码为空跳过
                        continue;
                    }

                    if (detail.targetPhones.get(i - 1).busyFlag == 0) {
                        nameList.add(detail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2));
                    } else {
                        nameList.add(detail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2) + "     (" + getText(R.string.ngr_consult_consultation_mang) + ")");
                    }
                    phones.add(detail.targetPhones.get(i - 1));
                }
                names = new String[nameList.size()];
                nameList.toArray(names);

                builder = new CustomDialog.AlertDialogBuilder(getActivity());
                builder.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
                if (AppKey.isZlys()) builder.setTitle("平台免费电话");
                builder.setItems(names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final List<String> numbers = new ArrayList<String>();
                        numbers.add(doctor.getMobile());
                        numbers.add(phones.get(which).phone);
                        // A busy doctor gets the try-later message; otherwise the doctor's own
                        // mobile and the callee's number are sent as one call request.
                        if (phones.get(which).busyFlag != 0) {
                            CustomDialog.AlertDialogBuilder builder1 = new CustomDialog.AlertDialogBuilder(getActivity());
                            builder1.setMessage(R.string.ngr_consult_consultation_try_later);
                            builder1.setPositiveButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                        } else {
                            LoadingDialog.showDeprecated(getActivity(), R.string.ngr_consult_consultation_call_hint);
                            SdkCallbackRequest callbackRequest = new SdkCallbackRequest(getActivity(), numbers);
                            callbackRequest.setSuccessListener(callResultCallback);
                            callbackRequest.setFailCallback(callFailCallback);
                            callbackRequest.send();
                        }
                    }

                });
                builder.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }


        } else {
//            非申请医生
            if (detail.status == 2 && detail.meetClinic.getIsOverTime()) {
                // A non-requester is refused only when status is 2 and the consultation is
                // overtime; in every other state the requester and the other doctors are listed.
                builder = new CustomDialog.AlertDialogBuilder(getActivity());
                builder.setMessage(R.string.ngr_consult_consultation_call_fail_cause_timeout);
                builder.setCancelable(false).setPositiveButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();

            } else {
                phones = new ArrayList<>();
                final ArrayList<String> stringList = new ArrayList<>();

                MeetClinicDetailResponse.TargetPhone phone = new MeetClinicDetailResponse.TargetPhone();
                // The requester entry's busyFlag is set to 0 or 1 from the request busy flag, so
                // the shared tap handler can refuse busy requesters.
                phone.name = detail.meetClinic.requestDoctorText + getString(R.string.ngr_consult_doctor2);
                phone.phone = detail.meetClinic.getMobile();
                //申请医生的忙碌标志
                if (detail.meetClinic.getRequestBusyFlag().intValue() == 0) {
                    stringList.add(detail.meetClinic.requestDoctorText + getString(R.string.ngr_consult_doctor2));
                    phone.busyFlag = 0;
                } else {
                    stringList.add(detail.meetClinic.requestDoctorText + getString(R.string.ngr_consult_doctor2) + "     (" + getText(R.string.ngr_consult_consultation_mang) + ")");
                    phone.busyFlag = 1;
                }
                phones.add(phone);

                int n = detail.targetPhones.size();
                for (int i = 1; i <= n; i++) {
                    if (StringUtils.isEmpty(detail.targetPhones.get(i - 1).phone)) {//电话号码为空和自己跳过
                        continue;
                    }
                    // Matching on the mobile number removes the current doctor from the list.
                    if (doctor.getMobile().equals(detail.targetPhones.get(i - 1).phone)) {//电话号码为空和自己跳过
                        continue;
                    }
                    if (detail.targetPhones.get(i - 1).busyFlag == 0) {
                        stringList.add(detail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2));
                    } else {
                        stringList.add(detail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2) + "     (" + getText(R.string.ngr_consult_consultation_mang) + ")");
                    }
                    phones.add(detail.targetPhones.get(i - 1));
                }
                names = new String[stringList.size()];
                stringList.toArray(names);

                builder = new CustomDialog.AlertDialogBuilder(this);
                builder.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
                if (AppKey.isZlys()) builder.setTitle("平台免费电话");
                builder.setItems(names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final List<String> numbers = new ArrayList<String>();
                        numbers.add(doctor.getMobile());
                        numbers.add(phones.get(which).phone);
                        if (phones.get(which).busyFlag != 0) {
                            CustomDialog.AlertDialogBuilder builder1 = new CustomDialog.AlertDialogBuilder(getActivity());
                            builder1.setMessage(R.string.ngr_consult_consultation_try_later);
                            builder1.setPositiveButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                        } else {
                            LoadingDialog.showDeprecated(getActivity(), R.string.ngr_consult_consultation_call_hint);
                            SdkCallbackRequest callbackRequest = new SdkCallbackRequest(getActivity(), numbers);
                            callbackRequest.setSuccessListener(callResultCallback);
                            callbackRequest.setFailCallback(callFailCallback);
                            callbackRequest.send();
                        }
                    }

                });
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }


        }

    }


    /**
     * Shown when no video has been held yet; the negative button still opens the reply screen with
     * the consultation, result id and payment type, and the positive button only closes.
     */
    private void showNotYetVideoDialog() {
        CustomDialog.AlertDialogBuilder builder1 = new CustomDialog.AlertDialogBuilder(ChatActivity.this);
        builder1.setMessage(R.string.ngr_consult_not_yet_video_hint);
        builder1.setNegativeButton(R.string.ngr_consult_confirmation_reply, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ARouter.getInstance().build("/consult/consultationReply")
                        .withSerializable("mMeetclinic", detail.meetClinic)
                        .withInt("meetclinicResultId", detail.resultId)
                        .withInt("paymentType", paymentType)
                        .navigation();
            }
        });
        builder1.setPositiveButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder1.create().show();
    }

    private void goToConsultationReply() {
        // Asks the server whether a video has taken place for this consultation: true opens the
        // reply screen directly, false shows the notice first, an error toasts a generic failure.
        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(ConsultationApi.class).hasVideoed(detail.meetClinic.getMeetClinicId().intValue())
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<Boolean>() {
            @Override
            public void onNext(@NonNull Boolean response) {
                LoadingDialog.dismiss();
                if (response) {
                    ARouter.getInstance().build("/consult/consultationReply").withSerializable("mMeetclinic", detail.meetClinic)
                            .withInt("meetclinicResultId", detail.resultId)
                            .withInt("paymentType", paymentType)
                            .navigation();
                } else {
                    showNotYetVideoDialog();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                LoadingDialog.dismiss();
                ToastUtil.show(getString(R.string.ngr_consult_consultation_operation_failed));
            }
        });

    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
    }

    private void loadPaymentType() {
        // Runs on every resume. On error only the loading dialog closes, so paymentType and detail
        // keep their previous values.
        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(ConsultationApi.class).getChargeStatus(meetClinicId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<Integer>() {
            @Override
            public void onNext(@NonNull Integer response) {
                LoadingDialog.dismiss();
                // The new payment type is stored and pushed to the fragment before a detail loader
                // is chosen, so the loaders, buttons and call dialogs see the fresh value.
                paymentType = response;
                chatFragment.setPaymentType(paymentType);
                if (paymentType == 0) {
                    loadConsultationDetail();
                } else {
                    loadPayDetail();
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                LoadingDialog.dismiss();
            }


        });
    }

    @Override
    public void goToTransfer() {
        // pendingAction is set before the popup, so a doctor picked through the first option
        // continues to the transfer-date screen in navigateAfterDoctorSelected.
        pendingAction = 1;
        final ActionPopupWindow popup = new ActionPopupWindow(getActivity(), 2);
        popup.setFirstListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                popup.dismiss();
                ARouter.getInstance()
                        .build("/select/main")
                        .withSerializable("KEY_DATA_INTEGER", Integer.valueOf(1))
                        .navigation(getActivity());
            }
        });
        popup.setSecondListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                popup.dismiss();
                // The second option skips doctor selection and opens the transfer application with
                // transferType 2 and the patient from the loaded detail.
                ARouter.getInstance().build("/transfer/transferapplication").withInt("transferType", 2)
                        .withSerializable("patient", detail.patient)
                        .navigation(getActivity());
            }
        });
        // The popup is anchored bottom-centre on the fragment container with adjust-resize input
        // mode, and the extend menu is closed.
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.showAtLocation((View) getActivity().findViewById(R.id.fragment_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        chatFragment.getInputMenu().hideExtendMenuContainer();

    }

    protected void loadPayDetail() {
        // Paid-consultation path, chosen by loadPaymentType; id 0 returns before any request or
        // loading dialog.
        if(meetClinicId == 0)return;
        LoadingDialog.show(ChatActivity.this);
        HttpClient.getInstance().create(ConsultationApi.class).getPayDetail(meetClinicId, doctor.getDoctorId().intValue(), 0)
                .compose(RxTransformers.bindLifecycle(this.bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<MeetClinicPayDetailResponse>() {
            @Override
            public void onNext(@NonNull MeetClinicPayDetailResponse response) {
                LoadingDialog.dismiss();
                // The pay-detail response is assignable to detail, so the same button and header
                // code serves both paths.
                detail = response;
                if (TextUtils.isEmpty(groupName)) {
                    groupName = detail.patient.getPatientName() + "的会诊";
                    mHintView.getActionBar().setTitle(groupName);
                }
                updateOperationButtons();//更新操作按钮
                bindPatientInfo();//绑定患者信息
            }

            @Override
            public void onError(@NonNull Throwable e) {
                LoadingDialog.dismiss();
                // Only server errors get a toast: code 609 shows the server's message, others the
                // generic load failure; any other exception only closes the loading dialog.
                if (e instanceof ExceptionHandle.ResponeThrowable) {
                    ExceptionHandle.ResponeThrowable throwable = (ExceptionHandle.ResponeThrowable) e;
                    if (throwable.code == 609) {
                        ToastUtil.show(throwable.getMessage(), Config.mediumDelay);
                    } else {
                        ToastUtil.show(getText(R.string.ngr_consult_consultation_get_detail_fail), Config.mediumDelay);
                    }
                }
            }

        });
    }


    //更新操作按钮
    private void updateOperationButtons() {
        // Statuses 0 and 1 rebuild the buttons; any other status leaves the bar empty.
        refreshActionBar(detail.status == 0 || detail.status == 1);
    }

    private void bindPatientInfo() {
        Patient patient = detail.patient;
        // Age is shown with a suffix, e.g. 45 becomes "45岁".
        ageText.setText(patient.getAge() + "岁");
        patientNameText.setText(patient.getPatientName());
        sexText.setText(patient.getPatientSexText());
        payTypeText.setText(patient.getPatientTypeString());

        // The avatar is loaded with rounded corners from the patient record.
        PatientAvatarLoader.loadPatientAvatarCorner(getActivity(), patient, patientImage);
        //业务线展示标签，和本地标签分开
        List<RelationLabel> labels = patient.getLabels();
        List<String> localLabels = patient.getLabelNames();
        // Server relation labels and local label names are separate lists. When both are empty the
        // tag layout is emptied; otherwise each non-empty list is shown, relation labels first.
        if (!CollectionUtils.isNotEmpty(labels)
                && !CollectionUtils.isNotEmpty(localLabels)) {
            patientTagLayout.removeAllViews();
        } else {
            if (CollectionUtils.isNotEmpty(labels))
                PublicTagHelper.showRelationLabels(patientTagLayout, labels);
            if (CollectionUtils.isNotEmpty(localLabels))
                PublicTagHelper.showStringTags(patientTagLayout, localLabels);

        }

    }

    @Override
    public void goToInspect() {
        // Opens the exam navigation popup and closes the extend menu.
        ExamNavPopWindow examNavPopWindow = ExamNavPopWindow.newInstance();
        examNavPopWindow.show();
        chatFragment.getInputMenu().hideExtendMenuContainer();

    }
}
