package com.syteza.ngaridoctor.inquire;

import com.alibaba.android.arouter.launcher.ARouter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.WatermarkDrawable;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.popup.ActionPopupWindow;
import com.android.sys.component.popup.MorePopWindow;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.JsonMapUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.TabUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.action.AgreeConsultAction;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.InquireChatRefresh;
import com.syteza.ngaridoctor.event.InquireDetailNeedRefresh;
import com.syteza.ngaridoctor.event.InquireListNeedRefresh;
import com.syteza.ngaridoctor.event.NewInquieMessageEvent;
import com.syteza.ngaridoctor.event.SendFollowupEvent;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.request.ConsultMessageService_checkConsultStatusRequset;
import com.syteza.ngaridoctor.http.request.ConsultMessage_updateAdditionalMessStatusRequset;
import com.syteza.ngaridoctor.http.request.EndInquireRequest;
import com.syteza.ngaridoctor.http.request.GetConsultDetailById;
import com.syteza.ngaridoctor.http.request.GetHasChatByConsultId;
import com.syteza.ngaridoctor.http.request.PatientService_GetPatientByMpiId;
import com.syteza.ngaridoctor.http.response.ConsultMessageService_checkConsultStatusResponse;
import com.syteza.ngaridoctor.http.response.GetConsultDetailByIdResponse;
import com.syteza.ngaridoctor.http.response.RoomModel;
import com.syteza.ngaridoctor.http.response.TxvideoTokenBean;
import com.syteza.ngaridoctor.http.response.UseridSignBean;
import com.syteza.ngaridoctor.inquire.http.ConsultApi;
import com.syteza.ngaridoctor.http.request.ReceiveMessageFromDoctor;
import com.syteza.ngaridoctor.inquire.selectDoctor.SelectdoctorForInquire;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.jsvideo.sign.Md5Signer;
import com.syteza.ngaridoctor.jsvideo.sign.SignConstants;
import com.syteza.ngaridoctor.moduleservice.BaseRecipeService;
import com.syteza.ngaridoctor.publicmodule.ChatGuideHelper;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.ExamNavPopWindow;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.events.listener.AppointSourceListener;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.syteza.ngaridoctor.utils.PermissionHelper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.controller.MessageStore;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.http.EaseUIService;
import com.hyphenate.easeui.ui.ChatFragment;
import com.hyphenate.easeui.ui.PhrasebookActivity;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.normeno.nemo.module.RequestTxBean;
import com.normeno.rtc.VideoChatLauncher;
import com.normeno.videochat.VideoApplyTxActivity;
import com.normeno.videochat.VideoChatManager;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.xikang.xksocket.XKVideoServLib;
import com.xikang.xksocket.bean.DeviceBean;
import com.xikang.xksocket.bean.VideoCallRequest;
import com.xikang.xksocket.bean.VideoInfoBean;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.base.SaveJssDeviceBean;
import eh.entity.base.VoiceBean;
import eh.entity.bus.Consult;
import eh.entity.bus.MindGift;
import eh.entity.bus.QuestionRecord;
import eh.entity.bus.Servicepack;
import eh.entity.bus.SessionInfo;
import eh.entity.cdr.Detail;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@Route(path = "/inquire/inquirechat")
public class ChatActivityForInquire extends SysFragmentActivity implements ChatFragment.ChatFragmentHelper, ChatFragment.FormListCallListener, ChatFragment.PhrasebookListener, ChatFragment.ServicePackageListener, ChatFragment.VideoRequestCallListener {
    /**
     * Static handle to the screen most recently created; onCreate assigns it and onDestroy sets it
     * back to null.
     */
    public static ChatActivityForInquire instance;
    /**
     * Static flag that is raised when the doctor starts a recommendation, so other screens can see
     * one is in progress; it is lowered when onSelectedDoctor handles pendingAction 8, and again
     * in onDestroy.
     */
    public static boolean isRecommendDoctorPending;
    /**
     * Static choice between Handler message 1000 and 1001 in checkOnlineStatus. startLygVideo sets
     * it to true after fetching the patient token; checkPeerDevice sets it to false. With false,
     * an offline peer ends the attempt with a toast instead of falling back again.
     */
    private static boolean isVideoCaller = true;
    /**
     * Group conversation id, read from the "userId" extra in initRootFragment. It is the key for
     * EMClient conversation lookups and is compared against incoming intents and
     * NewInquieMessageEvent to tell this chat apart from others.
     */
    String chatUserId;
    int meetClinicId;
    /**
     * This screen's own detail, so another chat's detail never stands in for it. Each successful
     * load replaces it, and many handlers read it without a null check.
     */
    private GetConsultDetailByIdResponse consultDetail;
    /**
     * Group conversation for chatUserId, created if absent because the third argument is true;
     * uploadChatLog reads and prunes its messages.
     */
    private EMConversation conversation;
    /**
     * Directory for the exported chat log, set only when the doctor confirms an upload;
     * appendLogLine concatenates it directly with logFileName, so it must end with a slash.
     */
    private String logDir;
    /**
     * Log file name, built as currentConsultId + "log.txt"; for consultation 123 the file is
     * "123log.txt".
     */
    private String logFileName;
    /**
     * Set by appendLogLine to the file it last wrote, and sent as the "file" part by
     * uploadChatLog; it stays null until at least one line has been written.
     */
    private File logFile;
    /**
     * Consultation id from the "inquireId" extra. It is replaced when a NewInquieMessageEvent
     * arrives for this chat, and it is the id used for video requests, the refuse screen and the
     * precheck form.
     */
    private int inquireId;
    /**
     * Cached action-bar item; createActionItem builds it on the first call and swaps it on later
     * calls, depending on hasChatStarted and team membership.
     */
    private ActionbarFrameLayout.ActionItem actionItem;
    /**
     * Whether the doctor has replied yet. It comes from consult.hasChat on each load and flips to
     * true when the server acknowledges a sent message. When true the action bar offers the "•••"
     * finish menu; when false it offers refusal.
     */
    private boolean hasChatStarted = false;
    /**
     * Overlay pinned to the bottom of the hint view. It covers the input whenever the consultation
     * cannot take normal messages, and it also holds the add-message button and the finish hint.
     */
    private View maskView;
    /**
     * Starts equal to inquireId and moves to newestConsultId whenever a loaded detail reports a
     * newer one; while it is 0, loadConsultDetail does nothing.
     */
    private int currentConsultId;//当前会话的id，如果一段会话已结束，这是新的咨询的id
    /**
     * Finish/return popup, rebuilt each time showFinishPopup runs.
     */
    private PopupWindow chatPopup;
    /**
     * Question-record button, wired up only when the loaded detail has question details and the
     * status is 0 or 1.
     */
    private ImageView questionRecordButton;
    /**
     * Built on the first showQuestionRecord call and reused afterwards, so later detail reloads do
     * not change its text.
     */
    private MorePopWindow questionPopup;
    /**
     * True when the logged-in doctor id, as a string, equals the consult's executing doctor id.
     * Team consultations in group mode 1 use it to decide who gets menus and the final-message
     * input.
     */
    private boolean isGroupMember;
    /**
     * App id from the consult, passed to the refuse screen.
     */
    private String appId;
    /**
     * Expert value from the consult. Value 1 adds an "expert" attribute to outgoing messages and
     * marks recommended team cards as expert.
     */
    private int expertType;

    //----detail layout
    private Dialog dialog;
    /**
     * Set when the doctor taps the add-message button or touches the edit text after
     * setupInputMenu. The next server-acknowledged message is then treated as the one
     * supplementary message: the input is masked again and the message's uuid is reported. The
     * flag is cleared when that report succeeds.
     */
    private boolean isAppendingMessage = false;
    /**
     * Add-message panel inside the mask; it is hidden once the supplementary message has been
     * sent.
     */
    private RelativeLayout addMessageLayout;
    /**
     * Hint inside the mask, shown after the supplementary message has been sent.
     */
    private TextView finishHintView;
    private TagFlowLayout tagLayout;
    /**
     * Last checkConsultStatus response. updateTopViewVisibility reads its hasAdditionMessage
     * field, so it must be set before that method runs.
     */
    private ConsultMessageService_checkConsultStatusResponse consultStatus;
    private ImageView headView;
    private TextView leftButton;
    private TextView rightButton;
    /**
     * Hosted chat fragment, created in initRootFragment. Input-menu access, forced loading and
     * sending all go through it.
     */
    private ChatFragment chatFragment;
    /**
     * Set to true only by loadVideoPermission. getExtendItems adds the video item only if the flag
     * is already true when the menu is built.
     */
    private boolean videoEnabled = false;
    private BaseRecyclerViewAdapter<Otherdoc> otherDocAdapter;
    /**
     * Set by refresh events and by a successful video request. When the action bar already has
     * items, checkConsultStatus adds a new item only while this is true.
     */
    private boolean needRefresh = false;
    /**
     * When true, onDestroy posts list and detail refresh events so other screens reload. It is set
     * on ending, on refresh events and on the first acknowledged reply.
     */
    private boolean dataChanged = false;
    /**
     * Sliding window of the last three action-bar tap times, used to detect a triple tap within
     * 500 ms.
     */
    private long[] clickTimes = new long[3];
    private ImageView arrowIcon;
    private ConstraintLayout detailLayout;
    /**
     * Whether the patient detail panel is expanded; the arrow click and hideTopview keep it in
     * step with the panel.
     */
    private boolean topExpanded = true;
    /**
     * Patient certificate fetched in handleExtendItem. onSelectedDoctor writes it back onto
     * consultDetail.patient, because a detail reload in the meantime replaces that object.
     */
    private String certificate;

    private TextView nameView;
    private TextView typeView;
    private TextView contentView;
    private ViewGroup topView;
    /**
     * Stays true until checkConsultStatus sees groupEnable. While true, updateTopViewVisibility
     * will not show the banner on the strength of the stored per-consultation flag.
     */
    private boolean inputLocked = true;
    /**
     * Cleared after the consultation is ended here, which blocks the precheck-form menu item (21)
     * even before the reloaded status says so.
     */
    private boolean precheckAllowed = true;


    /**
     * Opens the chat for a patient conversation with consultation id inquireId. An empty mpi shows
     * an error dialog instead, and that path casts ctx to Activity, so callers must pass an
     * Activity context.
     */
    public static void startChat(Context ctx, String mpi, int inquireId) {
        LogUtils.e("环信 ================" + mpi);
        if (TextUtils.isEmpty(mpi)) {
            CustomDialog.showConfirm((Activity) ctx, "网络开小差啦，请五分钟后再试~", null);
            return;
        }
        Intent intent = new Intent(ctx, ChatActivityForInquire.class);
        intent.putExtra("userId", mpi);
        intent.putExtra("chatType", 2);
        intent.putExtra("bussType", "2");
        intent.putExtra("inquireId", inquireId);
        ctx.startActivity(intent);
    }

    /**
     * Routes the clicks registered in onCreate. The close icon is handled separately from the
     * chain below and also writes a per-consultation flag.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            topView.setVisibility(View.GONE);
            // Storing false under INQUIRE_KEY_PREFIX + currentConsultId makes
            // updateTopViewVisibility keep the banner hidden for this consultation on later status
            // checks.
            PrefsWriter.put(PrefKeys.PREFS_NAME,
                    PrefKeys.INQUIRE_KEY_PREFIX.concat(String.valueOf(currentConsultId)),
                    false);
        }
        if (v.getId() == R.id.tv_chat_appoint) {
            handleExtendItem("预约");

        } else if (v.getId() == R.id.tv_chat_examination) {
            handleExtendItem("检查");

        } else if (v.getId() == R.id.tv_recipe) {
            handleExtendItem("开处方");

        } else if (v.getId() == R.id.tv_chat_transfert) {
            handleExtendItem("转诊");

        } else if (v.getId() == R.id.btnAddMessage) {
            // Toggles the soft keyboard, marks the next sent message as the supplementary one and
            // lifts the mask so the doctor can type it.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            isAppendingMessage = true;
            maskView.setVisibility(View.GONE);
        }
    }

    // 0 预约，1 转诊，8 推荐医生
    private int pendingAction;
    /**
     * "answer" or "call", loaded from the organ configuration. It stays null until loaded, and
     * goVideoRequestCall treats null like any other unknown value.
     */
    private String videoAnswerMode;
    /**
     * Video link type from the organ configuration. "lygLink" also triggers loading the sign key
     * and salt and logging in to XKVideoServLib.
     */
    private String videoLinkType;
    /**
     * Patient device token, obtained either from the patient token lookup or from the urt device
     * lookup, and used for the online check and the call request.
     */
    private String peerDeviceToken;
    /**
     * Room id returned by roomIdIns, kept so sendVideoEndpoint can include it.
     */
    private String roomId;

    /**
     * 处理处方 转诊 检查 预约 推荐医生
     */
    private void handleExtendItem(final String item) {
        // Dispatches the extend actions after the detail has loaded. Recommendation and
        // prescription proceed at once. Appointment, referral and examination first fetch the
        // patient by mpiId and refuse with a dialog when no certificate is on file. The loading
        // dialog is dismissed after the branch runs, or on failure.
        if (consultDetail == null) {
            return;
        }
        if (item.equals("推荐医生")) {
            // The patient name is stored in prefs because the card dialog in onSelectedDoctor
            // reads it back from there, and that dialog is built on whichever activity is current
            // when the picker answers.
            isRecommendDoctorPending = true;
            if (consultDetail.patient != null) {
                PrefsWriter.put("DoctorCardDialog", PrefKeys.DOCTOR_CARD_KEY,
                        consultDetail.patient.getPatientName());
            }
            pendingAction = 8;
            SelectdoctorForInquire.start(this, 4);
            return;
        } else if (item.equals("开处方")) {
            // Scans the group conversation newest-first, after reversing the message list, for the
            // first detail message and passes its description to the prescription module; with no
            // such message, desc stays "".
            List<EMMessage> allMessages = EMClient.getInstance().chatManager().getConversation(chatUserId, EMConversation.EMConversationType.GroupChat, true).getAllMessages();
            Collections.reverse(allMessages);
            String desc = "";
            for (EMMessage message : allMessages) {
                if (MessageTxtImageUtils.isDetailMessage(message)) {
                    Uri uri = MessageTxtImageUtils.getUri(message);
                    Detail object = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), Detail.class);
                    desc = object.getDesc();
                    break;
                }
            }
            // ARouter returns null when no module provides BaseRecipeService, in which case
            // nothing opens.
            BaseRecipeService service = ARouter.getInstance().navigation(BaseRecipeService.class);
            if (service != null) {
                service.goToRecipe(getActivity(), consultDetail, 2, true, desc, 1, consultDetail.consult.getConsultId().intValue());
            }
            return;
        }
        final PatientService_GetPatientByMpiId request = new PatientService_GetPatientByMpiId();
        request.mpiid = consultDetail.patient.getMpiId();
        LoadingDialog.show(ChatActivityForInquire.this);
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                Patient patient = (Patient) result;
                // An empty certificate puts the item name into the localized no-ID-card message
                // and stops there.
                if (StringUtils.isEmpty(patient.certificate)) {
                    String message = String.format(getResources().getString(R.string.ngr_inquire_noidcard_chat), item);
                    CustomDialog.showConfirm(ChatActivityForInquire.this, message, null);
                } else {
                    certificate = patient.certificate;
                    // Copies the certificate into the detail so the patient passed to the next
                    // screens carries it.
                    consultDetail.patient.certificate = certificate;
                    switch (item) {
                        case "预约":
                            // Opens the doctor picker in mode 4. The choice returns through the
                            // DoctorSelectListener registered in onCreate, and onSelectedDoctor
                            // then takes the pendingAction 0 path.
                            pendingAction = 0;
                            ARouter.getInstance().build("/select/main")
                                    .withInt("KEY_DATA_INTEGER", Integer.valueOf(4)).navigation(getActivity());
                            break;
                        case "转诊":
                            // Referral offers two routes in a popup: pick a doctor (mode 1,
                            // answered through onSelectedDoctor with pendingAction 1), or open a
                            // transfer application directly with the patient.
                            pendingAction = 1;
                            final ActionPopupWindow popup = new ActionPopupWindow(getActivity(), 2);
                            popup.setFirstListener(new InternalClickListener() {
                                @Override
                                public void onClickInternal(View v) {
                                    popup.dismiss();
                                    ARouter.getInstance().build("/select/main")
                                            .withInt("KEY_DATA_INTEGER", Integer.valueOf(1)).navigation(getActivity());
                                }
                            });
                            popup.setSecondListener(new InternalClickListener() {
                                @Override
                                public void onClickInternal(View v) {
                                    popup.dismiss();
                                    ARouter.getInstance()
                                            .build("/transfer/transferapplication")
                                            .withInt("transferType", 2)
                                            .withSerializable("patient", consultDetail.patient)
                                            .navigation(getActivity());
                                }
                            });
                            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            popup.showAtLocation((View) getActivity().findViewById(R.id.fragment_container),
                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                            // Closes the extend menu so it does not stay open under the popup.
                            chatFragment.getInputMenu().hideExtendMenuContainer();
                            break;
                        case "检查":
                            // Examination orders require confirming a follow-up patient. "Yes"
                            // opens the exam popup for this patient after its own permission
                            // check; "No" shows a refusal notice.
                            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ChatActivityForInquire.this);
                            builder.setMessage(Html.fromHtml("<b>请确认患者是否为复诊患者？</b><br/><br/><font color='#FF0000'>非复诊患者不能开检验检查单，开单前请确认患者为复诊患者，且咨询过程中需要有对应复诊凭证。</font>"));
                            builder.setPositiveButton(Html.fromHtml("<font color='#3F51B5'>是</font>"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ExamNavPopWindow.newInstance().setPatient(consultDetail.patient).checkPermissionAndShow();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(Html.fromHtml("<font color='#818181'>否</font>"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    CustomDialog.showConfirm(ChatActivityForInquire.this, "非复诊患者无法开检验检查单", new ConfirmListener() {
                                        @Override
                                        public void confirminterface() {

                                        }
                                    });
                                }
                            }).create().show();
                            break;
                    }
                }
                LoadingDialog.dismiss();
            }

        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * After the fragment signals a sync, hides the keyboard and re-runs the status check, which
     * resets the mask, action bar and banner.
     */
    public void onEventMainThread(ChatFragment.synchronization synchronazation) {
        LogUtils.e("---ChatFragment.synchronization");
        getActivity().hideSoftKeyBoard();
        checkConsultStatus();
    }

    /**
     * External request to refresh. needRefresh lets checkConsultStatus add an action item even
     * when items exist; dataChanged makes onDestroy notify the list screens.
     */
    public void onEventMainThread(InquireChatRefresh refresh) {
        needRefresh = true;
        dataChanged = true;
        loadConsultDetail();

    }

    public void onEventMainThread(SendFollowupEvent event) {
        if (ActivityNavigator.isOpen("ChatFollowUpActivity")) {
            return;
        }
        JsonObject object = new JsonObject();
        object.addProperty("title", event.assessName);
        object.addProperty("url", event.url);
        object.addProperty("msgType", event.msgType);
        String customString = object.toString();
        String authority = "followupmeun";
        if (event.msgType.equals("92")) {
            authority = "assess";
        }
        if (event.msgType.equals("97")) {
            authority = "questionaire";
        }
        Uri.Builder builder = new Uri.Builder();
        Uri uri = builder.scheme("text").authority(authority).appendQueryParameter("json", customString).build();
        String message = uri.toString();
        chatFragment.sendTextMessage(message);
    }

    /**
     * 发送科普文章
     */
    public void onEventMainThread(ArticleEntry article) {
        // Articles go through the server API rather than the chat SDK, with the article id in both
        // "url" and "infoId". Nothing is sent while a ChatFollowUpActivity is open, and results
        // and errors are ignored.
        if (ActivityNavigator.isOpen("ChatFollowUpActivity")) {
            return;
        }
        JsonObject object = new JsonObject();
        object.addProperty("title", article.title);
        object.addProperty("url", article.id);
        object.addProperty("desc", article.describe);
        object.addProperty("imgUrl", article.thumb);
        object.addProperty("golink", article.golink);
        object.addProperty("isvideo", article.isvideo);
        object.addProperty("infoId", article.id);
        String customString = object.toString();
        HttpClient.getInstance().create(ConsultApi.class).doctorSendArticleMsg(currentConsultId, customString, AppSession.doctor.doctorId).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<Boolean>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Boolean result) {
            }
        });

    }

    /**
     * 选择号源回调
     */
    public void onSelectSource(AppointSourceEvent event) {
        // Forwards the chosen appointment source with the patient to the submit screen. The
        // clearTopAcitivity extra names this class, so that screen can return here.
        LogUtils.d("--->onSelectSource idcard:" + consultDetail.patient.certificate);
        ARouter.getInstance().build("/appoint/appointsubmit")
                .withString("clearTopAcitivity", ChatActivityForInquire.class.getName())
                .withSerializable("KEY_DATA_SERIALIZABLE", event)
                .withSerializable("patient", consultDetail.patient)
                .navigation(ChatActivityForInquire.this);
    }


    /**
     * Opens the read-only detail of another consultation, with its buttons hidden.
     */
    private void openInquireDetail(int inquireId) {
        Intent intent = new Intent(this, InquireDetailActivity.class);
        intent.putExtra("ConsultId", inquireId);
        intent.putExtra("needButtonHide", true);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_inquire_activity_fragment_container);
        meetClinicId = getIntent().getIntExtra("mMeetClinicId", 0);
        instance = this;
        inquireId = getIntent().getIntExtra("inquireId", 0);
        loadVideoPermission();
        mHintView.getActionBar().setTitle("咨询详情");
        conversation = EMClient.getInstance().chatManager().getConversation(chatUserId, EMConversation.EMConversationType
                .GroupChat, true);
        conversation.getLastMessage();
        currentConsultId = inquireId;
        LogUtils.e("sessionId :" + chatUserId);
        questionRecordButton = findViewById(R.id.imageView);
        loadConsultDetail();
        maskView = LayoutInflater.from(this)
                .inflate(R.layout.ease_layout_inquire_maskview, mHintView, false);
        // Bottom gravity pins the mask over the input area rather than over the whole screen.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) maskView.getLayoutParams();
        lp.gravity = Gravity.BOTTOM;
        maskView.setLayoutParams(lp);
        mHintView.addView(maskView);
        addMessageLayout = maskView.findViewById(R.id.rlAddMessage);
        finishHintView = maskView.findViewById(R.id.tvFinshHint);
        maskView.setVisibility(View.GONE);
        // The same isZlys check removes the Appoint item in getExtendItems, so both entry points
        // to appointments disappear together.
        if (AppKey.isZlys()){
            findViewById(R.id.tv_chat_appoint).setVisibility(View.GONE);
        }
        // Routes these ids to onClick.
        setClickableItems(new int[]{R.id.tv_chat_appoint, R.id.tv_chat_examination, R.id.tv_chat_transfert, R.id.iv_close, R.id.tv_recipe, R.id.btnAddMessage});
        de.greenrobot.event.EventBus.getDefault().register(this);
        mHintView.getActionBar().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shifts the three timestamps left and appends the current time. If the oldest is
                // within 500 ms of now, three taps happened in that window. Example: taps at 1000,
                // 1200 and 1400 ms give [1000,1200,1400]; 1000 ≥ 1400−500 = 900, so the upload
                // prompt appears.
                System.arraycopy(clickTimes, 1, clickTimes, 0,
                        clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                if (clickTimes[0] >= SystemClock.uptimeMillis() - 500) {
                    new CustomDialog.AlertDialogBuilder(ChatActivityForInquire.this)
                            .setMessage("是否上传日志")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The path is assembled only now, so appendLogLine builds
                                    // "<exportDir>/ChatLog/<consultId>log.txt" for the
                                    // consultation currently shown.
                                    logDir = AppBootstrap.getInstance().getExportDir() + "/ChatLog/";
                                    logFileName = currentConsultId + "log.txt";
                                    ToastUtil.show("开始上传，请稍后", Toast.LENGTH_SHORT);
                                    // File writing and the upload run off the main thread. Any
                                    // exception is swallowed, so the doctor sees only the start
                                    // toast and, if the request is sent, the callback's toast.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                uploadChatLog();
                                            } catch (Exception e) {

                                            }
                                        }
                                    }.start();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create().show();

                }
            }
        });
        // Both video configuration values arrive asynchronously; until they do, goVideoRequestCall
        // shows the retry toast.
        loadVideoAnswerMode();
        loadVideoLinkType();
        //注册 选择医生回调
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                onSelectedDoctor(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
        //注册 选择号源回调
        AppEventBus.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {
            @Override
            public void onAppointSourceSelected(AppointSourceEvent appointSourceEvent) {
                onSelectSource(appointSourceEvent);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
        // The Handler is created on the main thread, so status messages from checkOnlineStatus are
        // handled there.
        handler = new InquireHandler(this);

        List<String> tipStrs = new ArrayList<>();
        tipStrs.add(AppSession.doctor.name);
        findViewById(R.id.view_watermark).setBackground(new WatermarkDrawable(this, tipStrs, -30, 13));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ChatGuideHelper.showChatGuide(this);
    }

    /**
     * Runs after every successful detail load and rebinds all views, listeners and the document
     * adapter from the new consultDetail. The patient and consult must be non-null, and the banner
     * is hidden here until updateTopViewVisibility decides otherwise.
     */
    private void initDetailViews() {
        arrowIcon = (ImageView) findViewById(R.id.ivShouqi);
        detailLayout = (ConstraintLayout) findViewById(R.id.clDetail);
        nameView = (TextView) findViewById(R.id.tvName);
        contentView = (TextView) findViewById(R.id.tv_Content);
        typeView = (TextView) findViewById(R.id.tvType);
        headView = (ImageView) findViewById(R.id.ivHead);
        leftButton = (TextView) findViewById(R.id.btnLeft);
        rightButton = (TextView) findViewById(R.id.btnRight);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        tagLayout = (TagFlowLayout) findViewById(R.id.tagFlowLayout);

        // Toggles the detail panel and arrow icon, then flips topExpanded to match.
        arrowIcon.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                if (topExpanded) {
                    detailLayout.setVisibility(View.GONE);
                    arrowIcon.setImageResource(R.drawable.arrowdown);
                } else {
                    detailLayout.setVisibility(View.VISIBLE);
                    arrowIcon.setImageResource(R.drawable.arrowup);
                }
                topExpanded = !topExpanded;
            }
        });

        //----detail
        nameView.setText(consultDetail.patient.getPatientName());
        // Builds "sex age type": sex "1" gives "男 ", anything else "女 ". Any exception, such as a
        // missing sex, is only printed, so the rest of the binding still runs.
        try {
            new SimpleDateFormat("yyyy-MM-dd");
            typeView.setText(new StringBuilder()
                    .append(consultDetail.patient.getPatientSex().equals("1") ? "男 " : "女 ")
                    .append(DateUtils.getAge(consultDetail.patient.getBirthday(), "岁"))
                    .append(" ")
                    .append(consultDetail.patient.getPatientTypeString()).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shows label tags, or clears earlier tags when the patient has none, since this method
        // runs again on every reload.
        if (CollectionUtils.isNotEmpty(consultDetail.patient.getLabelNames())) {
            PublicTagHelper.showStringTags(tagLayout, consultDetail.patient.getLabelNames());
        } else {
            tagLayout.removeAllViews();
        }
        contentView.setText("病情摘要：" + consultDetail.consult.getLeaveMess());

        // Replaces the default business word in the banner with the configured name and hides the
        // banner; updateTopViewVisibility shows it later when needed.
        topView = (ViewGroup) findViewById(R.id.viewTop);
        TabUtils.replaceText(
                topView,
                new String[]{"咨询"},
                new String[]{Config.busCustomName.consultName});
        topView.setVisibility(View.GONE);

        PatientAvatarLoader.loadPatientAvatarCorner(this, consultDetail.patient, headView);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatientAvatarLoader.startPatientInfo(ChatActivityForInquire.this, consultDetail.patient.getMpiId());
            }
        });

        // Opens the full detail of the current consultation; the right button opens the patient's
        // records.
        leftButton.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                ARouter.getInstance().build("/inquire/detail")
                        .withInt("ConsultId", consultDetail.consult.getConsultId())
                        .withBoolean("isInquireTo", Boolean.valueOf(false))
                        .withInt("requestMode", Integer.valueOf(0))
                        .navigation(ChatActivityForInquire.this);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/emr/main")
                        .withSerializable("patient", consultDetail.patient)
                        .navigation(ChatActivityForInquire.this);
            }
        });

        // Horizontal strip of attached documents. Each image URL is pushHost + docContent + the
        // size suffix + the token parameter, with a placeholder shown while loading and on error.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        otherDocAdapter = new BaseRecyclerViewAdapter<Otherdoc>(
                consultDetail.cdrOtherdocs, R.layout.ease_item_image) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int pos, Otherdoc data) {
                ImageView image = (ImageView) holder.findView(R.id.image);
                Glide.with((Context) mContext)
                        .load(Config.pushHost + data.docContent + SysImageSizeConfig.Image + AppUtils.getTokenParam(data.docContentToken, true))
                        .placeholder(R.drawable.ngr_easeui_zxdxq)
                        .error(R.drawable.ngr_easeui_zxdxq)
                        .into(image);
                return null;
            }
        };

        // Opens the image viewer at the tapped position, with the whole document list and the
        // condition text.
        otherDocAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Otherdoc>() {
            @Override
            public void onItemClick(View v, int pos, Otherdoc otherdoc) {
                ARouter.getInstance().build("/emr/viewbigpic")
                        .withInt("initIndex", pos)
                        .withString("patientCondition", consultDetail.consult.getLeaveMess())
                        .withSerializable("docList", consultDetail.cdrOtherdocs)
                        .navigation(getActivity());
            }
        });
        recyclerView.setAdapter(otherDocAdapter);
    }


    /**
     * 清除患者消息未读数
     */
    private void markInquireRead() {
        // Clears the patient's unread count on the server. It is skipped when no detail is loaded,
        // and the result is ignored. It runs after each detail load and on back press.
        if (consultDetail == null || consultDetail.consult == null) {
            return;
        }
        HttpClient.getInstance().create(ConsultApi.class).updatePatientMsgHasRead(Integer.parseInt(AppSession.doctorId), consultDetail.consult.getRequestMpi(), consultDetail.consult.getRequestMode()).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<Object>() {
            @Override
            public void onNext(Object result) {
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }


    private void onSelectedDoctor(Doctor doctor) {
        // Dispatches the picked doctor according to pendingAction. The cached certificate is
        // written back first, because a reload may have replaced consultDetail.patient since the
        // lookup.
        LogUtils.d("---> onSelectedDoctor idcard:" + consultDetail.patient.certificate);
        if (!StringUtils.isEmpty(certificate)) {
            consultDetail.patient.certificate = certificate;
        }
        if (pendingAction == 0) {
            ARouter.getInstance().build("/select/appointsource")
                    .withSerializable("patient", consultDetail.patient)
                    .withSerializable("KEY_DATA_SERIALIZABLE", doctor)
                    .withInt("KEY_DATA_INTEGER", Integer.valueOf(4))
                    .navigation(getActivity());
        } else if (pendingAction == 1) {
            ARouter.getInstance().build("/transfer/choosetransferdate")
                    .withSerializable("patient", consultDetail.patient)
                    .withSerializable("doctor", doctor)
                    .withString("clearTopClassName", ChatActivityForInquire.class.getName())
                    .navigation(ChatActivityForInquire.this);
        } else if (pendingAction == 8) {
            // The pending flag is cleared before the null check, so a cancelled pick also ends the
            // pending state.
            isRecommendDoctorPending = false;
            if (doctor == null) {
                return;
            }
            // Built on the current activity because this callback can fire while the picker screen
            // is still on top.
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ActivityNavigator.getCurrentActivity());
            View item = View.inflate(ActivityNavigator.getCurrentActivity(), R.layout.ngr_inquire_item_dialog_doctor, null);
            ImageView iv_photo = (ImageView) item.findViewById(R.id.iv_photo);
            TextView tv_name = (TextView) item.findViewById(R.id.tv_name);
            TextView tv_department_hospital = (TextView) item.findViewById(R.id.tv_department_hospital);
            TextView tv_hint_ask = (TextView) item.findViewById(R.id.view_bager);
            tv_hint_ask.setVisibility(View.GONE);
            DoctorUiHelper.loadDoctorAvatar(doctor, iv_photo);
            tv_name.setText(doctor.name + "  " + doctor.proTitleText);
            tv_department_hospital.setText(doctor.organProfessionText + "  " + doctor.organText);
            String patientName = PrefsWriter.get("DoctorCardDialog", PrefKeys.DOCTOR_CARD_KEY, "");
            builder.setTitle("推荐给" + patientName);
            builder.setView(item);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("发送", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Copies only the card fields into a new Doctor. A team doctor is marked as
                    // expert when this consultation's expert value is 1. The card is posted as a
                    // JSON string on the default EventBus, and backTo then returns to this screen.
                    Doctor card = new Doctor();
                    card.setDoctorId(doctor.doctorId);
                    card.name = doctor.name;
                    card.setPhoto(doctor.getPhoto());
                    card.setGender(doctor.getGender());
                    card.setOrganText(doctor.getOrganText());
                    card.organProfessionText = doctor.organProfessionText;
                    card.setProTitleText(doctor.proTitleText);
                    card.setTeams(doctor.getTeams());
                    card.patientName = patientName;
                    if (doctor.getTeams() && expertType == 1) {
                        card.setExpert(true);
                    }
                    Gson gson = new Gson();
                    String cardJson = gson.toJson(card);
                    LogUtils.e("---" + cardJson);
                    de.greenrobot.event.EventBus.getDefault().post(cardJson);

                    ActivityNavigator.backTo(ChatActivityForInquire.class);
                    dialog.dismiss();


                }
            });
            // Kept in the dialog field so the created dialog can be referenced after it is shown.
            dialog = builder.create();
            dialog.show();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 上传日志
     */
    private void uploadChatLog() {
        // First writes every message as a raw log line with its time and uuid. It then removes
        // duplicates by uuid, and finally uploads the file. Messages with an empty uuid are never
        // compared.
        List<EMMessage> allMessages = conversation.getAllMessages();
        for (EMMessage msg : allMessages) {//写入raw log
            appendLogLine(msg.toString() + " ,message time:" + DateUtils.formatTime(msg.getMsgTime()) + " ,message uuid:" + msg.ext().get("uuid"));
        }
        // For each message, the first later message with the same uuid removes the earlier one.
        // Example: A(uuid x), B(uuid x), C(uuid y) removes A and keeps B and C.
        for (int i = 0; i < allMessages.size(); i++) {//移除重复message
            for (int j = i + 1; j < allMessages.size(); j++) {
                if (TextUtils.isEmpty(allMessages.get(i).ext().get("uuid").toString())) {
                    continue;
                }
                if (TextUtils.isEmpty(allMessages.get(j).ext().get("uuid").toString())) {
                    continue;
                }
                if (allMessages.get(i).ext().get("uuid").toString().equals(allMessages.get(j).ext().get("uuid").toString())) {
                    conversation.removeMessage(allMessages.get(i).getMsgId());
                    break;
                }
            }
        }
        // Multipart upload of the log with doctor and consultation ids and the access-token
        // header. The timeout is 1000*60*3 = 180000 ms, three minutes, and the result is reported
        // by LogUploadCallback.
        String url = Config.uploadUrl;
        LogUploadCallback fileCallBack = new LogUploadCallback();
        RequestParams params = new RequestParams();
        params.addBodyParameter("catalog", "other-doc");
        params.addBodyParameter("uploadType", "chatLog");
        params.addBodyParameter("mode", "0");
        params.addBodyParameter("file", logFile);
        params.addBodyParameter("doctorId", AppSession.doctorId);
        params.addBodyParameter("consultId", "" + currentConsultId);
        HttpUtils httpUtils = new HttpUtils(1000 * 60 * 3);
        params.addHeader("X-Access-Token", AppSession.accessToken);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, fileCallBack);
        LogUtils.e("");
    }

    public void appendLogLine(String line) {
        // Appends one CRLF-terminated line. The file is reopened for each line, and "rwd" mode
        // writes each append straight to storage. Any error is logged and the line is lost, while
        // the rest of the log still gets written.
        String myFilePath = logDir;
        String myFileName = logFileName;//文件名
        String strMsgLine = line + "\r\n";//换行
        createLogFile(myFilePath, myFileName);
        String fullPathName = myFilePath + myFileName;
        try {
            logFile = new File(fullPathName);
            if (!logFile.exists()) {
                Log.d("TestFile", "Create the file:" + fullPathName);
                logFile.getParentFile().mkdirs();//必须先创建所在的文件夹
                logFile.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(logFile, "rwd");
            long tFileLength = logFile.length();
            // Seeking to the current length makes every write an append, so earlier lines are kept
            // even though the file is reopened each time.
            raf.seek(tFileLength);//从文件尾部追加
            raf.write(strMsgLine.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    public File createLogFile(String path, String name) {
        // Creates the file if it is missing; failures are printed and the File is returned anyway.
        // appendLogLine ignores the return value and checks existence again itself.
        ensureDirectory(path);
        File file = null;
        String pathFile = path + name;
        try {
            file = new File(pathFile);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void ensureDirectory(String rootDir) {
        // File.mkdir creates only the last path segment; appendLogLine also calls mkdirs on the
        // file's parent, which covers deeper missing paths.
        try {
            File fDir = new File(rootDir);
            if (!fDir.exists()) {
                fDir.mkdir();//可以创建一个文件夹。
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }


    @Override
    public void goServicePackage() {
        // Opens the service-package picker.
        ARouter.getInstance().build("/servicepack/selectlist").navigation();
    }

    @Override
    public void goVideoRequestCall() {
        // Statuses 2 and 10 are treated as ended and block video with a notice. Otherwise "answer"
        // mode sends a video request to the patient, and "call" mode checks camera and microphone
        // permissions before dialing. Any other mode, including a configuration not yet loaded,
        // shows the retry toast.
        if (consultDetail.consult.getConsultStatus() == 2||consultDetail.consult.getConsultStatus() == 10) {
            new CustomDialog.AlertDialogBuilder(this)
                    .setMessage("咨询已结束，不能发起视频")
                    .setNegativeButton(R.string.haode, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
            return;
        }
        if ("answer".equals(videoAnswerMode)) {
            showVideoAnswerDialog();
        } else if ("call".equals(videoAnswerMode)) {
            if (!com.yanzhenjie.permission.AndPermission.hasPermission(this, PermissionHelper.VIDEO_PERMISSIONS)) {
                PermissionHelper.request(PermissionHelper.VIDEO_PERMISSIONS)
                        .with(getActivity())
                        .callback(new PermissionHelper.Callback() {
                            @Override
                            public void call(Boolean isGranted) {
                                if (Boolean.TRUE.equals(isGranted)) {
                                    startVideoByLinkType();
                                }
                            }
                        })
                        .start();
            } else {
                startVideoByLinkType();
            }
        } else {
            ToastUtil.show("抱歉，出现了一些小问题，请重新进入聊天页面");
        }
    }

    private void startVideoByLinkType() {
        // Dispatches on link type: "lygLink" starts the device-token path and "tencentLink" starts
        // the room path. Any other value except "xyLink" shows the retry toast.
        if (!"xyLink".equals(videoLinkType)) {
            if ("lygLink".equals(videoLinkType)) {
                startLygVideo();
            } else if ("tencentLink".equals(videoLinkType)) {
                startTencentVideo();
            } else {
                ToastUtil.show("抱歉，出现了一些小问题，请重新进入聊天页面");
            }
        }

    }

    private void showVideoAnswerDialog() {
        // The dialog is shown before its window is adjusted. The window is then stretched to the
        // display width, pinned to the bottom, made transparent and given this layout as content.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_requestvideo_layout, null);
        LinearLayout llRequest = (LinearLayout) contentView.findViewById(R.id.ll_request);
        TextView tvCancle = (TextView) contentView.findViewById(R.id.tv_cancel);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        params.height = alertDialog.getWindow().getAttributes().height;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.color.transparent);
        alertDialog.getWindow().setContentView(contentView);
        tvCancle.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View view) {
                alertDialog.dismiss();
            }
        });
        llRequest.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View view) {
                sendInquireReply();
                alertDialog.dismiss();
            }
        });
    }

    private void sendInquireReply() {
        // Asks the server to send a video-consult request for inquireId. On a true result the
        // detail is reloaded with needRefresh set; a false result or an error shows a failure
        // toast.
        HttpClient.getInstance().create(ConsultRpcApi.class).doctorRequestVideoConsult(inquireId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show("发送失败", 1000);
                    }

                    @Override
                    public void onNext(Boolean result) {
                        if (result) {
                            ToastUtil.show("发送成功", 1000);
                            needRefresh = true;
                            loadConsultDetail();
                        } else {
                            ToastUtil.show("发送失败", 1000);
                        }
                    }
                });
    }


    private void updateTopViewVisibility() {
        // The banner shows when the per-consultation flag is still true (its default) and input is
        // unlocked, or when the status is 10 and no supplementary message exists yet; otherwise it
        // is hidden. consultStatus must already be set, which holds because only
        // checkConsultStatus calls this.
        if (PrefsWriter.get(PrefKeys.PREFS_NAME,
                PrefKeys.INQUIRE_KEY_PREFIX.concat(String.valueOf(currentConsultId)),
                true) && !inputLocked) {
            topView.setVisibility(View.VISIBLE);
        } else if (consultDetail.consult.getConsultStatus()==10 && !consultStatus.hasAdditionMessage) {
            topView.setVisibility(View.VISIBLE);
        } else {
            topView.setVisibility(View.GONE);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private ActionbarFrameLayout.ActionItem createActionItem() {
        if (actionItem == null) {
            // First call: after the chat has started, the "•••" menu goes to members of team
            // consultations and to all doctors of non-team ones. Before it starts, "拒绝" (refuse)
            // is offered only for non-team consultations.
            if (hasChatStarted) {
                //判断是否为群组医生
                if (consultDetail != null && consultDetail.consult != null && consultDetail.consult.getTeams() && isGroupMember
                        || !consultDetail.consult.getTeams()) {
                    actionItem = new ActionbarFrameLayout.ActionItem("•••") {
                        @Override
                        public void performAction(View view) {
                            showFinishPopup();
                        }
                    };
                }

            } else {
                //判断是否为群组咨询
                if (!consultDetail.consult.getTeams()) {
                    actionItem = new ActionbarFrameLayout.ActionItem("拒绝") {
                        @Override
                        public void performAction(View view) {
                            openRefuseActivity();
                        }
                    };
                }
            }
            //如果groupmember为false，则actionItem没有被赋值到，为了避免面板空指针，这里赋值一个空的actionItem
            if (actionItem == null) {
                // The text color is set only in this first-call branch.
                actionItem = new ActionbarFrameLayout.ActionItem("   ") {
                    @Override
                    public void performAction(View view) {

                    }
                };
            }
            actionItem.textColor = getColorBase(R.color.textColorBlue);
        } else {
            // Later calls clear the bar and pick again with the same rules; when none matches in
            // the started branch, the item from the previous call is returned.
            mHintView.getActionBar().removeAllActions();
            if (hasChatStarted) {
                //判断是否为群组医生
                if (consultDetail.consult.getTeams() && isGroupMember) {
                    actionItem = new ActionbarFrameLayout.ActionItem("•••") {
                        @Override
                        public void performAction(View view) {
                            showFinishPopup();
                        }
                    };
                } else if (!consultDetail.consult.getTeams()) {
                    actionItem = new ActionbarFrameLayout.ActionItem("•••") {
                        @Override
                        public void performAction(View view) {
                            showFinishPopup();
                        }
                    };
                }
            } else {
                //判断是否为群组咨询
                if (!consultDetail.consult.getTeams()) {
                    actionItem = new ActionbarFrameLayout.ActionItem("拒绝") {
                        @Override
                        public void performAction(View view) {
                            openRefuseActivity();
                        }
                    };
                } else {
                    actionItem = new ActionbarFrameLayout.ActionItem("   ") {
                        @Override
                        public void performAction(View view) {

                        }
                    };
                }
            }
        }
        return actionItem;
    }

    private void showFinishPopup() {
        // "Finish" first asks the server whether the patient has received a reply before offering
        // to end. "Return" opens the send-back screen for the current consultation. Both reload
        // the detail.
        View container = View.inflate(getActivity(), R.layout.ngr_inquire_view_chat_pop, null);
        TextView tvFinish = (TextView) container.findViewById(R.id.tvWancheng);
        TextView tvRefuse = (TextView) container.findViewById(R.id.tvJujue);
        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatPopup.dismiss();
                checkHasChat();
                loadConsultDetail();
            }
        });
        tvRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatPopup.dismiss();
                loadConsultDetail();
                ARouter.getInstance().build("/recipe/backchat")
                        .withInt("inquireId", consultDetail.consult.getConsultId())
                        .navigation(ChatActivityForInquire.this);
            }
        });
        // Focusable, outside-touchable popup 130 dp wide; the empty ColorDrawable background lets
        // outside touches dismiss it.
        chatPopup = new PopupWindow(container, DensityUtils.dp2px(130.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        chatPopup.setOutsideTouchable(true);
        chatPopup.setBackgroundDrawable(new ColorDrawable());
        chatPopup.setFocusable(true);

        View mTopView = getWindow().getDecorView().findViewById(R.id.fragment_container);
        // Placed at the top right, 50 px from the right edge and 60 dp down, below the action bar.
        chatPopup.showAtLocation(mTopView, Gravity.TOP | Gravity.RIGHT, 50, DensityUtils.dp2px(60.0F));

    }

    private void showQuestionRecord() {
        hideSoftKeyBoard();
        // Built only on the first call; later calls just show it again. It assumes questionRecord
        // and its details are present, which loadConsultDetail checks before wiring the button.
        if (questionPopup == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View container = inflater.inflate(R.layout.ngr_inquire_view_questionrecord, null);
            TextView tvSummary = container.findViewById(R.id.tvSummary);
            container.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    questionPopup.dismiss();
                }
            });
            container.findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatFragment
                            .getInputMenu()
                            .getPrimaryMenu()
                            .getEditText()
                            .setText(consultDetail.questionRecord.summary);
                    questionPopup.dismiss();
                }
            });

            container.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatFragment.sendTextMessage(consultDetail.questionRecord.summary);
                    questionPopup.dismiss();
                }
            });


            RecyclerView rlQuestionRecord = container.findViewById(R.id.rlQuestionRecord);
            // With no summary, the hint, the divider, the edit/send options and the summary text
            // are hidden, leaving only the answer list.
            if (StringUtils.isEmpty(consultDetail.questionRecord.summary)) {
                container.findViewById(R.id.tvHint2).setVisibility(View.GONE);
                container.findViewById(R.id.view).setVisibility(View.GONE);
                container.findViewById(R.id.llOptions).setVisibility(View.GONE);
                tvSummary.setVisibility(View.GONE);
            } else {
                container.findViewById(R.id.llOptions).setVisibility(View.VISIBLE);
                tvSummary.setText(consultDetail.questionRecord.summary);
            }
            rlQuestionRecord.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            rlQuestionRecord.setAdapter(new BaseRecyclerViewAdapter<QuestionRecord.DetailsBean>(consultDetail.questionRecord.details, R.layout.ngr_inquire_item_answer) {
                @Override
                public ArrayList bindDataToView(VH holder, int pos, QuestionRecord.DetailsBean data) {
                    TextView tvContent = (TextView) holder.findView(R.id.tvContent);
                    View view = holder.findView(R.id.imageView);
                    if (pos == 0) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                    // Each row is "n." plus the question, then every option on its own line;
                    // selected options are wrapped in a colored font tag. Example: first row,
                    // "Fever?", options yes(selected), no → "1.Fever?<br><font
                    // color='#476DF7'>yes;</font><br>no;". The divider above row 0 is hidden.
                    String questionRecord = (pos + 1) + "." + data.question;

                    for (QuestionRecord.DetailsBean.OptionsBean bean : data.options) {
                        if (bean.select) {
                            questionRecord += "<br><font color='#476DF7'>" + bean.name + ";</font>";
                        } else {
                            questionRecord += "<br>" + bean.name + ";";
                        }
                    }
                    tvContent.setText(Html.fromHtml(questionRecord));
                    return null;
                }
            });

            questionPopup = new MorePopWindow(this, container);
            questionPopup.setWidth(DensityUtils.getScreenWidth());
            // Both branches use the same height, a third of the screen plus 50 dp; a
            // single-question record also drops the scroll view padding.
            if (consultDetail.questionRecord.details.size() > 1) {
                questionPopup.setHeight(DensityUtils.getScreenHeight() / 3 + DensityUtils.dp2px(50.0F));
            } else {
                questionPopup.setHeight(DensityUtils.getScreenHeight() / 3 + DensityUtils.dp2px(50.0F));
                container.findViewById(R.id.scrollView).setPadding(0, 0, 0, 0);
            }
        }
        questionPopup.showAtLocation(getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }


    private void openRefuseActivity() {
        // Passes inquireId, not currentConsultId, with request mode 2 and the app id.
        Intent intent = new Intent(this, JujueActivity.class);
        intent.putExtra("ConsultId", inquireId);
        intent.putExtra("requestMode", 2);
        intent.putExtra("appId", appId);
        startActivity(intent);
    }

    private void checkHasChat() {
        // Uses currentConsultId when it is positive and inquireId otherwise. Reply "1" leads to
        // the end dialog, "0" means the patient has not received a reply yet, and any other reply
        // means the patient already ended it. Failures are silent.
        GetHasChatByConsultId request = new GetHasChatByConsultId();
        request.inquireId = currentConsultId > 0 ? currentConsultId : inquireId;
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onResult(String s) {
                if ("1".equals(s)) {
                    showEndInquireDialog();
                } else if ("0".equals(s)) {
                    ToastUtil.show("抱歉，患者尚未收到您的答复，请稍后重试");
                } else {
                    ToastUtil.show("患者已结束该咨询单");
                }
                chatFragment.getInputMenu().hideExtendMenuContainer();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
            }
        });

    }

    private void showEndInquireDialog() {
        // Ends the consultation only after the doctor confirms.
        new CustomDialog.AlertDialogBuilder(this)
                .setMessage(Html.fromHtml(getString(R.string.ngr_inquire_dialog)))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endInquire();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void endInquire() {
        // On success the screen switches to the ended state: it posts a detail refresh, clears the
        // action bar, stores false so the banner stays hidden, and reloads. setupInputMenu runs
        // after the mask is shown and hides it again, leaving room for one final supplementary
        // message. precheckAllowed blocks the precheck form.
        LoadingDialog.show(ChatActivityForInquire.this);
        EndInquireRequest request = new EndInquireRequest();
        request.inqrieId = currentConsultId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                dataChanged = true;
                precheckAllowed = false;
                LoadingDialog.dismiss();
                de.greenrobot.event.EventBus.getDefault().post(new InquireDetailNeedRefresh());
                maskView.setVisibility(View.VISIBLE);
                topView.setVisibility(View.GONE);
                setupInputMenu();
                mHintView.getActionBar().removeAllActions();

                PrefsWriter.put(PrefKeys.PREFS_NAME,
                        PrefKeys.INQUIRE_KEY_PREFIX.concat(String.valueOf(currentConsultId)),
                        false);
                getActivity().hideSoftKeyBoard();
                loadConsultDetail();
            }

        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();

            }
        });
    }

    private void checkConsultStatus() {
        // The server's groupEnable decides between two states. When it is false, input is locked
        // behind the mask, actions are cleared, and the final-message input is opened unless a
        // supplementary message exists or is being written. When it is true, the action bar is
        // rebuilt, input unlocks and the mask hides. Both paths end by updating the banner.
        ConsultMessageService_checkConsultStatusRequset requset = new ConsultMessageService_checkConsultStatusRequset();
        requset.consultId = currentConsultId;
        RequestHelper.request(requset, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                consultStatus = (ConsultMessageService_checkConsultStatusResponse) result;
                if (!consultStatus.groupEnable) {
                    inputLocked = true;
                    maskView.setVisibility(View.VISIBLE);
                    if (mHintView.getActionBar().getActionCount() > 0) {
                        mHintView.getActionBar().removeAllActions();
                    }
                    //如果没有补充信息的未完成状态时候
                    if (!consultStatus.hasAdditionMessage && !isAppendingMessage) {
                        // The final-message input is offered for non-team consultations, for any
                        // consultation outside group mode 1, or to the member doctor in group mode
                        // 1.
                        if (!consultDetail.consult.getTeams() || 1 != consultDetail.consult.getGroupMode() ||
                                (consultDetail.consult.getTeams() &&
                                        1 == consultDetail.consult.getGroupMode() &&
                                        isGroupMember)) {
                            setupInputMenu();
                        }
                    }
                } else {
                    if (mHintView.getActionBar().getActionCount() > 0) {
                        // With items already present, a new item is added only after a refresh,
                        // and the chat is then treated as started.
                        if (needRefresh) {
                            hasChatStarted = true;
                            mHintView.getActionBar().addAction(createActionItem());
                        }
                    } else {

                        // In team group mode 1, only the member doctor gets a menu, and only once
                        // the chat has started; everyone else gets a cleared bar.
                        if (consultDetail.consult.getTeams() && 1 == consultDetail.consult.getGroupMode()) {
                            if (isGroupMember) {
                                if (hasChatStarted) {
                                    mHintView.getActionBar().addAction(createActionItem());
                                } else {
                                    if (mHintView.getActionBar().getActionCount() > 0) {
                                        mHintView.getActionBar().removeAllActions();
                                    }
                                }
                            } else {
                                //非组ID所有人，不显示menu
                                if (mHintView.getActionBar().getActionCount() > 0) {
                                    mHintView.getActionBar().removeAllActions();
                                }
                            }
                        } else {
                            mHintView
                                    .getActionBar()
                                    .addAction(createActionItem());
                        }

                    }
                    inputLocked = false;
                    maskView.setVisibility(View.GONE);
                    // The fragment is forced to load normally only while still on the starting
                    // consultation, or before any id is known.
                    if (currentConsultId == inquireId || currentConsultId == 0) {
                        chatFragment.forceLoadNormal();
                    }

                }
                updateTopViewVisibility();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    private void setupInputMenu() {
        // Returning false leaves the touch to the edit text, so it still gains focus while the
        // flag marks the next message as supplementary.
        chatFragment.getInputMenu().getPrimaryMenu().getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isAppendingMessage = true;
                return false;
            }
        });
        maskView.setVisibility(View.GONE);
        chatFragment
                .getInputMenu()
                .getPrimaryMenu()
                .getEditText()
                .setHint("最后一次补充留言");
        // For status 10 the banner text says the consultation was returned and the fee will be
        // refunded.
        if (consultDetail.consult.getConsultStatus() == 10) {
            TextView hintView = topView.findViewById(R.id.tvHint);
            hintView.setText("咨询已退回，咨询费用将全部退还给患者");
        }
    }

    private void loadConsultDetail() {
        // Does nothing without an id. Otherwise it fetches the detail, swaps consultDetail, and
        // derives membership, chat-started state, app id and expert value. Status 0 is accepted
        // through agreeConsult, which then runs the status check; any other status runs the check
        // directly. A null response, or a null consult after the swap, ends the callback early.
        if (currentConsultId == 0) {
            return;
        }
        LoadingDialog.show(this);
        GetConsultDetailById request = new GetConsultDetailById();
        request.inquireId = currentConsultId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                LoadingDialog.dismiss();
                GetConsultDetailByIdResponse responses = (GetConsultDetailByIdResponse) result;

                if (responses == null) {
                    return;
                }
                consultDetail = responses;
                if (consultDetail.consult == null) {
                    return;
                }
                if (consultDetail.questionRecord != null
                        && consultDetail.questionRecord.details != null
                        && consultDetail.questionRecord.details.size() != 0
                        && (consultDetail.consult.getConsultStatus() == 0 || consultDetail.consult.getConsultStatus() == 1)) {
                    // The question-record button is offered only while the status is 0 or 1, and
                    // the record pops up by itself when there is no chat yet.
                    questionRecordButton.setVisibility(View.VISIBLE);
                    questionRecordButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showQuestionRecord();
                        }
                    });

                    //如果没有聊天记录,弹框显示问诊记录
                    if (!Boolean.parseBoolean(consultDetail.consult.hasChat)) {
                        showQuestionRecord();
                    }

                }
                // Following newestConsultId makes later requests use the newest consultation in
                // this conversation.
                if (consultDetail.newestConsultId > 0) {
                    currentConsultId = consultDetail.newestConsultId;
                }
                // String comparison against the executing doctor id plus "", so doctor "123"
                // matches executing doctor 123.
                isGroupMember = AppSession.doctorId.equals(consultDetail.consult.getExeDoctor() + "") ? true : false;
                // A requesting-user urt of 0 keeps the mask shown.
                if (responses.consult.requestMpiUrt == 0) {
                    maskView.setVisibility(View.VISIBLE);
                }
                if (consultDetail != null && consultDetail.consult.getConsultStatus() != 0) {
                    checkConsultStatus();
                }
                if (consultDetail.consult.getConsultStatus() == 0) {
                    agreeConsult();
                }
                hasChatStarted = Boolean.parseBoolean(consultDetail.consult.hasChat);
                appId = consultDetail.consult.appId;
                expertType = consultDetail.consult.getExpert();
                markInquireRead();

                if (consultDetail.consult.getTeams()) {
                    chatFragment.isTeamConsult = true;
                }

                // Renames the title inside the first child of the content root to the configured
                // business name plus "详情".
                ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
                View contain = root.getChildAt(0);

                TabUtils.replaceText(
                        contain,
                        new String[]{"咨询详情"},
                        new String[]{Config.busCustomName.consultName + "详情"});
                initDetailViews();
                showTopViewOnce();
            }

        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                ToastUtil.show(msg);
                LoadingDialog.dismiss();
            }
        });


    }

    private void showTopViewOnce() {
        // Shows the detail panel expanded only the first time a consultation opens. Example: for
        // id 55 the key "inquire55" is missing, so it reads true and is set to false with the
        // panel left open; on later loads or visits it reads false and hideTopview collapses the
        // panel.
        boolean topViewShown = PrefsWriter.get(
                PrefKeys.PREFS_NAME, "inquire" + String.valueOf(inquireId), true);
        if (topViewShown) {
            PrefsWriter.put(PrefKeys.PREFS_NAME, "inquire" + String.valueOf(inquireId), false);
        } else {
            hideTopview();
        }
    }

    @Override
    public Fragment initRootFragment() {
        // Builds the fragment arguments from the intent extras, adds the detail cached in
        // MessageStore when there is one, and registers this activity for every fragment callback.
        // It also sets chatUserId and inquireId.
        chatFragment = new ChatFragment();
        //传入参数
        chatUserId = getIntent().getExtras().getString("userId");
        inquireId = getIntent().getIntExtra("inquireId", 0);
        Bundle extra = getIntent().getExtras();
        Detail detail = MessageStore.getInquireDetail(inquireId);
        if (detail != null) {
            extra.putSerializable("msg_detail", detail);
        }
        extra.putString("bussType", "2");
        extra.putString("userId", chatUserId);
        extra.putString("bussID", inquireId + "");
        chatFragment.setArguments(extra);
        chatFragment.setChatFragmentListener(this);
        chatFragment.setPhrasebookListener(this);
        chatFragment.setServicePackageListener(this);
        chatFragment.setmVideoRequestCallListener(this);
        chatFragment.setFormListCallListener(this);
        return chatFragment;
    }

    /**
     * 在聊天页面接收到新创建的咨询id后按流程走
     */
    public void onEventMainThread(NewInquieMessageEvent event) {
        // Applies only to this conversation. It switches both ids and the intent extra to the new
        // consultation, so a recreated screen uses it, then reloads.
        if (event.toChatuserName.equals(chatUserId)) {
            currentConsultId = event.mDetail.getId();
            inquireId = currentConsultId;
            getIntent().putExtra("inquireId", currentConsultId);
            loadConsultDetail();
        }
    }


    public void onEventMainThread(EMMessage message) {
        // Reports an incoming chat SDK message to the server the same way as a sent one.
        reportReceivedMessage(message);
        return;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        isRecommendDoctorPending = false;
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        if (dataChanged) {
            de.greenrobot.event.EventBus.getDefault().post(new InquireListNeedRefresh(0));
            if (ActivityNavigator.isOpened(InquireDetailActivity.class)) {
                de.greenrobot.event.EventBus.getDefault().post(new InquireDetailNeedRefresh());
            }

        }
        SessionInfo.sSessionInfo = null;
        XKVideoServLib.getInstance().disconnect();
        handler.removeCallbacksAndMessages(null);
    }

    public void reportReceivedMessage(final EMMessage message) {

        String content = null;
        int msgType = 1;
        if (message.getType() == EMMessage.Type.TXT) {
            if (MessageTxtImageUtils.isImage((EMTextMessageBody) message.getBody())) {
                content = ((EMTextMessageBody) message.getBody()).getMessage();

                msgType = 2;
            } else if(MessageTxtImageUtils.isDoctor((EMTextMessageBody) message.getBody())){
                content = ((EMTextMessageBody) message.getBody()).getMessage();
                msgType = 100;
            }else {
                content = ((EMTextMessageBody) message.getBody()).getMessage();

            }
        } else if (message.getType() == EMMessage.Type.VOICE) {
            VoiceBean voice = new VoiceBean();
            EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
            Log.e("---voiceMessageBody", "" + voiceMessageBody.toString());
            voice.shareSecret = voiceMessageBody.getSecret();
            voice.voiceSeconds = voiceMessageBody.getLength();
            voice.fileUrl = voiceMessageBody.getRemoteUrl();
            // Sent as the literal "1" in the voice JSON.
            voice.hasTranslated = "1";
            Gson gson = new Gson();
            String json = gson.toJson(voice);
            Log.e("--------", "---" + json);
            content = json.toString();
            msgType = 3;
        }
        ReceiveMessageFromDoctor request = new ReceiveMessageFromDoctor();
        // The uuid set in onSetMessageAttributes lets the server match this report to the chat
        // message.
        request.uuid = message.getStringAttribute("uuid", "");
        request.inquireId = currentConsultId;
        request.bussType = "2";
        request.msg = content;
        request.msgType = msgType;
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onResult(String value) {
                // A reply clears the server-only resend flag and turns a failed message back to
                // success, since the server now has it.
                if (ChatFragment.onlyneedToServer) {
                    ChatFragment.onlyneedToServer = false;
                }
                if (message.status() == EMMessage.Status.FAIL) {
                    message.setStatus(EMMessage.Status.SUCCESS);
                }
                // Boolean.parseBoolean is true only for "true" (any case). The first such reply
                // marks the chat started and adds the menu item; exceptions from the action bar
                // are ignored.
                if (Boolean.parseBoolean(value)) {
                    if (!hasChatStarted) {
                        dataChanged = true;
                        hasChatStarted = true;
                        try {
                            mHintView.getActionBar().addAction(createActionItem());
                        } catch (Exception e) {

                        }

                    }
                }
                // This message was the supplementary one: the extend menu and keyboard are hidden,
                // the mask shows with the finish hint and without the add panel, the banner hides,
                // and the uuid is reported. isAppendingMessage clears only when that report
                // succeeds; error 609 shows the server's message.
                if (isAppendingMessage) {
                    chatFragment.getInputMenu().hideExtendMenuContainer();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    maskView.setVisibility(View.VISIBLE);
                    finishHintView.setVisibility(View.VISIBLE);
                    onAdditionalMessageSent();
                    addMessageLayout.setVisibility(View.GONE);
                    ConsultMessage_updateAdditionalMessStatusRequset uRequset = new ConsultMessage_updateAdditionalMessStatusRequset();
                    uRequset.uuid = message.getStringAttribute("uuid", "");
                    uRequset.inquireId = currentConsultId;
                    RequestHelper.request(uRequset, new RequestHelper.ObjectSuccessCallback() {
                        @Override
                        public void onSuccess(Serializable result) {
                            isAppendingMessage = false;
                        }
                    }, new RequestHelper.ObjectFailCallback() {
                        @Override
                        public void onFail(int code, String msg) {
                            if (code == 609) {
                                ToastUtil.show(msg, Toast.LENGTH_SHORT);
                            }
                        }
                    });

                    topView.setVisibility(View.GONE);
                }

            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // Records the doctor, consultation, uuid and error as
                // "doctor-consult-uuid-code:msg" for diagnostics, then marks the message failed.
                Analytics.onEvent(ActivityNavigator.getCurrentActivity(),
                        "NRD_Chatlog_PostFail",
                        AppSession.doctorId + "-" + currentConsultId + "-" + message.getStringAttribute("uuid", "") + "-" + code + ":" + msg);
                ChatFragment.onlyneedToServer = true;
                message.setStatus(EMMessage.Status.FAIL);

            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent.getBooleanExtra("ngr_flag_clear_top", false)) {
            return;
        }
        String newChatUserId = intent.getStringExtra("userId");
        // make sure only one chat activity is opened
        if (chatUserId.equals(newChatUserId))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        chatFragment.onBackPressed();
        markInquireRead();
    }

    /**
     * 将配置重置为默认值
     */
    @Override
    public Resources getResources() {
        // setToDefaults sets fontScale to 1, among other defaults, so the system font size does
        // not change this screen's layout; this runs on every call.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
        Doctor doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        setMessageAttribute(message, "busId", currentConsultId + "");
        setMessageAttribute(message, "busType", "2");
        String avatar = doctor.getPhoto() == null ? "" : String.valueOf(doctor.getPhoto());
        setMessageAttribute(message, "avatar", avatar);
        setMessageAttribute(message, "gender", doctor.getGender());
        setMessageAttribute(message, "name", doctor.getName());
        setMessageAttribute(message, "uuid", UUID.randomUUID().toString()); // 用于去重
        if (expertType == 1) {
            message.setAttribute("expert", expertType);
        }
        Log.e("---message uuid:", message.getStringAttribute("uuid", ""));
        if (message.getType() == EMMessage.Type.VOICE) {
            EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
            setMessageAttribute(message, "voiceSeconds", voiceMessageBody.getLength() + "");
        }
        //---- 推送title ----

        try {
            // Built with Jackson's generator so the ticker text is JSON-escaped; an IOException
            // only skips the push title.
            StringWriter writer = new StringWriter();
            JsonGenerator generator = JsonParse.getInstance().getJsonFactory().createGenerator(writer);
            generator.writeStartObject();
            generator.writeStringField("em_push_title", EaseUI.getInstance().getNotifier().getTickerNotifyText(message));
            generator.writeEndObject();
            generator.close();
            setMessageAttribute(message, "em_apns_ext", writer.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (message.getType() == EMMessage.Type.TXT) {
            reportReceivedMessage(message);
        }
        if (consultDetail == null) {
            return;
        }
        setMessageAttribute(message, "appId", consultDetail.consult.appId);
        setMessageAttribute(message, "openId", consultDetail.consult.openId);
        if (consultDetail.consult.getTeams() && 1 == consultDetail.consult.getGroupMode()) {
            setMessageAttribute(message, "avatar", avatar);
            setMessageAttribute(message, "name", doctor.getName());
        }
        if (consultDetail.consult.getTeams()) {
            setMessageAttribute(message, "groupName", consultDetail.requestPatient.getPatientName() + "的团队咨询");
        } else {
            setMessageAttribute(message, "groupName", consultDetail.requestPatient.getPatientName() + "的图文咨询");
        }

    }

    /**
     * Null values are skipped, so an absent field leaves the attribute unset.
     */
    public static void setMessageAttribute(EMMessage message, String key, String value) {
        if (value == null) {
            return;
        }
        message.setAttribute(key, value);
    }

    /**
     * 服务包信息回调
     */
    public void onEventMainThread(ArrayList<Servicepack> packs) {
        // Collects the chosen package ids and sends them through the server for the current
        // consultation. Nothing is sent while a ChatFollowUpActivity is open, and results are
        // ignored.
        if (ActivityNavigator.isOpen("ChatFollowUpActivity")) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (Servicepack pack : packs) {
            ids.add(pack.servicepackId);
        }
        HttpClient.getInstance().create(EaseUIService.class).sendServicePackage(currentConsultId, ids, AppSession.doctorId).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<Boolean>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Boolean result) {
            }
        });
    }

    @Override
    public void onEnterToChatDetails() {

    }

    @Override
    public void onAvatarClick(String username) {
        if (username.contains("patient")) {
            EaseUser easeUser = EaseUserUtils.getUserInfo(username);
            if (AppKey.sAppKey == AppKey.APP_MOBOLE_DOCTOR) {
                de.greenrobot.event.EventBus.getDefault().post(easeUser);
            } else {
                PatientAvatarLoader.startPatientInfo(this, consultDetail.patient.getMpiId(), false);
            }
        }
    }

    @Override
    public void onAvatarLongClick(String username) {

    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        if (MessageTxtImageUtils.isDetailMessage(message)) {
            try {
                openInquireDetail(Integer.valueOf(message.getStringAttribute("busId", "0")));
            } catch (NumberFormatException e) {
            }


            return true;
        } else if (MessageTxtImageUtils.isDocorCard(message)) {
            // In the APP_HANGZHOU_DOCTOR app, doctor cards are consumed without opening anything.
            if (AppKey.getKey() == AppKey.APP_HANGZHOU_DOCTOR) {
                return true;
            }
            try {
                Uri uri = MessageTxtImageUtils.getUri(message);
                Doctor doctor = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), Doctor.class);
                if (doctor != null) {
                    int doctorId = doctor.doctorId;
                    if (doctor.getTeams()) {
                        ARouter.getInstance().build("/user/groupdetail")
                                .withInt("doctorId", doctorId)
                                .withBoolean("mHasRelationButton", true)
                                .navigation(ChatActivityForInquire.this);
                    } else {
                        ARouter.getInstance().build("/user/doctorintroduce")
                                .withInt("doctorId", doctorId)
                                .navigation(ChatActivityForInquire.this);
                    }
                }
            } catch (NumberFormatException e) {
            }
            return true;
        } else if (MessageTxtImageUtils.isMindGift(message)) {
            try {
                Uri uri = MessageTxtImageUtils.getUri(message);
                String param = MessageTxtImageUtils.getJsonParam(uri);
                MindGift mindGift = JsonParse.getInstance().getObjectFromJson(param, MindGift.class);
                int id = mindGift.mindGiftId;
                ARouter.getInstance().build("/main/mindgiftdialog")
                        .withInt("busid", Integer.valueOf(id))
                        .withInt("type", Integer.valueOf(0))
                        .navigation(getActivity());
            } catch (NumberFormatException e) {
            }
            return true;


        } else if (MessageTxtImageUtils.isServicePackage(message)) {
            String parma = message.ext().get("custom").toString();
            Servicepack servicepack = JsonUtils.fromJson(parma, Servicepack.class);
            ARouter.getInstance().build("/servicepack/detail")
                    .withString("servicepackId", servicepack.servicePackId)
                    .withInt("doctorId", Integer.parseInt(AppSession.doctorId))
                    .navigation();
            return true;
        } else if (MessageTxtImageUtils.isInquireArticle(message)) {
            String customString = (String) message.ext().get("custom");
            // infoId must parse as an integer; any failure is printed and the bubble is reported
            // as not handled.
            Map custom = JsonMapUtils.toMap(customString);
            try {
                String infoId = custom.get("infoId").toString();
                ARouter.getInstance().build("/article/articleDetaile")
                        .withInt("articleId", Integer.valueOf(infoId))
                        .withSerializable("bottomType", BottomType.None)
                        .navigation(getActivity());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else if (MessageTxtImageUtils.isFollowupForm(message) || MessageTxtImageUtils.isQuestionaire(message)) {
            handleAssessMessage(message);
            return false;
        } else if (MessageTxtImageUtils.isAssess(message)) {
            handleAssessMessage(message);
            return false;
        }
        return false;


    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {

    }

    /**
     * 点击随访 健康问卷消息
     */
    private boolean handleAssessMessage(EMMessage message) {
        // When the JSON has no assessHisId, the unfinished form opens from its url. Otherwise the
        // server is asked whether that record was deleted: "true" opens an empty page with the
        // title, anything else the filled form. A JSON parse error leaves the id empty and still
        // queries. The return value is ignored by callers.
        Uri uri = MessageTxtImageUtils.getUri(message);
        final String json = MessageTxtImageUtils.getJsonParam(uri);
        final Patient patient = consultDetail.patient;
        String assessHisId = "";
        try {
            if (StringUtils.isEmpty(JsonParse.getInstance().jsonMapper().readTree(json).path("assessHisId").asText())) {
                String url = JsonParse.getInstance().jsonMapper().readTree(json).path("url").asText();
                ARouter.getInstance().build("/patient/webViewFormNotFinish")
                        .withSerializable("url", url).withSerializable("title", "").withSerializable("patient", patient)
                        .navigation(getActivity());
                return true;
            } else {
                assessHisId = JsonParse.getInstance().jsonMapper().readTree(json).path("assessHisId").asText();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance().create(ConsultApi.class).queryDeleted(AppSession.doctorId, assessHisId).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<String>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(String result) {
                try {
                    String url = JsonParse.getInstance().jsonMapper().readTree(json).path("url").asText();
                    if (result.equals("true")) {
                        ARouter.getInstance().build("/patient/webViewFormEmpty")
                                .withSerializable("title", JsonParse.getInstance().jsonMapper().readTree(json).path("title").asText())
                                .navigation(getActivity());
                    } else {
                        ARouter.getInstance().build("/patient/webViewForm")
                                .withSerializable("url", url)
                                .withSerializable("title", JsonParse.getInstance().jsonMapper().readTree(json).path("title").asText())
                                .withSerializable("patient", patient)
                                .withSerializable("assessHisId", JsonParse.getInstance().jsonMapper().readTree(json).path("assessHisId").asText())
                                .navigation(getActivity());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        return false;
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        // Records the session on every menu click. Item 4 is appointment, 5 prescription, 8
        // recommendation, 11 referral, 12 examination and 21 the precheck form; any other id
        // returns false.
        SessionInfo.sSessionInfo = new SessionInfo(chatUserId, 2, inquireId);
        if (itemId == 4) {
            Analytics.onEvent(mContext, "NRD_Consult_ClickAppoint");
            handleExtendItem("预约");
            return true;
        } else if (itemId == 5) {
            handleExtendItem("开处方");
            return true;

        } else if (itemId == 8) {
            Analytics.onEvent(mContext, "NRD_Consult_ClickRecommend");

            handleExtendItem("推荐医生");
            return true;

        } else if (itemId == 11) {
            Analytics.onEvent(mContext, "NRD_Consult_ClickReferral");
            handleExtendItem("转诊");
            return true;

        } else if (itemId == 12) {
            Analytics.onEvent(mContext, "NRD_Consult_ClickCheck");
            handleExtendItem("检查");
            return true;
        } else if (itemId == 21) {
            // The precheck form is allowed only for statuses 0 and 1 and before the consultation
            // is ended here. The click is consumed even when no detail is loaded.
            if (consultDetail != null && consultDetail.consult != null) {
                Consult consult = consultDetail.consult;
                boolean allowYujian = consult.getConsultStatus() == 0 || consult.getConsultStatus() == 1;
                if (!allowYujian || !precheckAllowed) {
                    ToastUtil.show("咨询单已结束，不支持发送预检表", Toast.LENGTH_SHORT);
                } else {
                    ARouter.getInstance().build("/settings/yujian")
                            .withString("typeName", "图文咨询")
                            .withInt("consultId", inquireId)
                            .navigation(getActivity());
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public ArrayList<ChatFragment.ExtendItem> getExtendItems() {
        // Builds the menu in a fixed order. Appointment is left out in the isZlys app, and the
        // video item is included only if loadVideoPermission has already answered true when this
        // is called.
        ArrayList<ChatFragment.ExtendItem> items = new ArrayList<>();
        items.add(ChatFragment.ExtendItem.TakePic);
        items.add(ChatFragment.ExtendItem.Picture);
        items.add(ChatFragment.ExtendItem.Phrasebook);
        items.add(ChatFragment.ExtendItem.DoctorCard);
        if (!AppKey.isZlys()) {
            items.add(ChatFragment.ExtendItem.Appoint);
        }
        items.add(ChatFragment.ExtendItem.Transfer);
        items.add(ChatFragment.ExtendItem.Inspect);
        items.add(ChatFragment.ExtendItem.Recipe);
        items.add(ChatFragment.ExtendItem.SERVICEPACKAGE);
        if (videoEnabled) {
            items.add(ChatFragment.ExtendItem.ITEMTCENTVIDEO);
        }
        return items;
    }

    @Override
    public void hideTopview() throws NullPointerException {//隐藏详情

        try {
            // A null detailLayout means initDetailViews has not run yet, so there is nothing to
            // collapse.
            if (detailLayout == null) {
                return;
            }
            detailLayout.setVisibility(View.GONE);
            arrowIcon.setImageResource(R.drawable.arrowdown);
            topExpanded = false;
        } catch (Exception e) {
        }

    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        // No custom chat rows.
        return null;
    }

    /**
     * 判定是否有视频权限
     */
    private void loadVideoPermission() {
        // Only a true reply sets the flag; false or an error leaves it unchanged.
        HttpClient.getInstance().create(ConsultRpcApi.class).getVideoConsultButtonShowFlag(inquireId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean result) {
                        if (result) {
                            videoEnabled = result;
                        }
                    }
                });
    }


    @Override
    public void gotoFormList() {
        // Opens the form list for this patient, passing the uuid of the conversation's last
        // message.
        Patient patient = consultDetail.patient;
        String uuid = EaseUI.getConversation(chatUserId).getLastMessage().getStringAttribute("uuid", "");
        ARouter.getInstance().build("/patient/writeformlist")
                .withSerializable("mPatientName", patient.getPatientName())
                .withBoolean("canSendToPatient", Boolean.valueOf(true))
                .withSerializable("mobile", patient.getMobile())
                .withSerializable("mpiId", patient.getMpiId())
                .withSerializable("uuid", uuid)
                .navigation(getActivity());
    }

    @Override
    public void goToPhrasebook() {
        Analytics.onEvent(mContext, "NRD_Consult_ClickCommonLanguage");
        Intent intent = new Intent(this, PhrasebookActivity.class);
        intent.putExtra("bussType", Integer.valueOf("2"));
        startActivityForResult(intent, ChatFragment.REQUEST_CODE_PHRASEBOOK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ChatFragment.REQUEST_CODE_PHRASEBOOK) {
                String phrase = data.getStringExtra("phrase");
                if (!StringUtils.isEmpty(phrase)) {
                    chatFragment
                            .getInputMenu()
                            .getPrimaryMenu()
                            .onPhraseSelected(phrase);
                }
            }
            if (requestCode == 111) {
                Uri uri = data.getData();
                String path = "";
                final String[] filePathColumn = {MediaStore.Video.Media.DATA};
                Cursor cursor = this.getContentResolver().query(uri, filePathColumn, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (columnIndex > -1) {
                            path = cursor.getString(columnIndex);
                        }
                    }
                    cursor.close();
                }
                LogUtils.e("--- path" + path);
                EMMessage videoMsg = EMMessage.createVideoSendMessage(path, "", 11,chatUserId);
                videoMsg.setChatType(EMMessage.ChatType.GroupChat);
                onSetMessageAttributes(videoMsg);
                EMClient.getInstance().chatManager().sendMessage(videoMsg);
            }

        }
    }

    /**
     * Accepts a status-0 consultation for this doctor, department and organ. On success it logs an
     * analytics event and runs the status check; failures are ignored.
     */
    public void agreeConsult() {
        AgreeConsultAction action = new AgreeConsultAction(this, currentConsultId, Integer.parseInt(AppSession.doctorId), consultDetail.consult.getConsultDepart(), consultDetail.consult.getConsultOrgan());
        action.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                Analytics.onEvent(ChatActivityForInquire.this, "NRD_Consult_agree");
                checkConsultStatus();
            }
        });
        action.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int code, String msg) {

            }
        });
        action.execute();
    }

    //*****************视频通话部分*******************************
    private InquireHandler handler;
    /**
     * Horizontal list of the patient's attached documents, bound in initDetailViews.
     */
    private RecyclerView recyclerView;
    /**
     * This device's token from XKVideoServLib; empty means login is skipped.
     */
    private String deviceToken;

    /**
     * Registers this device's token with the doctor's urt so the server can find it; results are
     * ignored.
     */
    private void registerDevice() {
        SaveJssDeviceBean requestBean = new SaveJssDeviceBean();
        requestBean.urt = String.valueOf(AppSession.doctor.getUrt());
        requestBean.deviceId = deviceToken;
        HttpClient.getInstance().create(ConsultRpcApi.class).saveJssDevice(requestBean)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String result) {

                    }
                });
    }

    /**
     * Looks up the patient's device by requestMpiUrt and checks it as the non-caller. An offline
     * result then ends with a toast rather than looping back here.
     */
    private void checkPeerDevice() {
        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(ConsultRpcApi.class)
                .getDeviceIdByUrt(String.valueOf(consultDetail.consult.requestMpiUrt))
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(e.getMessage());
                    }

                    @Override
                    public void onNext(String result) {
                        LoadingDialog.dismiss();
                        peerDeviceToken = result;
                        isVideoCaller = false;
                        checkOnlineStatus();
                    }
                });
    }

    /**
     * Needs signKey and signSalt, loaded in that order just before. It sets listeners that route
     * incoming calls to the incoming screen and started calls to the launcher, fetches this
     * device's token, and logs in with md5Concat(signKey, "2", token, signSalt) before registering
     * the device.
     */
    private void initXikangVideo() {
        XKVideoServLib.getInstance().initWithAppId(this, SignConstants.signKey);
        XKVideoServLib.getInstance().setVideoCallListener(new XKVideoServLib.VideoCallListener() {
            @Override
            public void onCall(VideoCallRequest bean) {
                ARouter.getInstance().build("/videochat/incoming_jss")
                        .withString("appId", bean.getAppId())
                        .withString("deviceToken", bean.getDeviceToken())
                        .withString("brand", bean.getBrand())
                        .withString("targetDeviceToken", bean.getTargetDeviceToken())
                        .withString("message", bean.getMessage())
                        .navigation(ChatActivityForInquire.this.getActivity());
            }
        });
        XKVideoServLib.getInstance().setVideoStartListener(new XKVideoServLib.VideoStartListener() {
            @Override
            public void onStart(VideoInfoBean bean) {
                new VideoChatLauncher(ChatActivityForInquire.this.getActivity()).launchVideoChat(bean);
            }
        });
        this.deviceToken = XKVideoServLib.getInstance().getDeviceToken(this.getActivity(), SignConstants.signKey);
        if (TextUtils.isEmpty(this.deviceToken)) {
            Toast.makeText(this.getActivity(), "抱歉，出现了一些小问题，请重新进入聊天页面", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = Md5Signer.md5Concat(SignConstants.signKey, "2", this.deviceToken, SignConstants.signSalt);
        XKVideoServLib.getInstance().loginWithSign(getActivity(), sign);
        registerDevice();
    }

    /**
     * Tells the video session which consultation, patient and room the call belongs to, after the
     * room screen has opened.
     */
    private void sendVideoEndpoint() {
        RequestTxBean.Endpoint endpoint = new RequestTxBean.Endpoint();
        endpoint.doctorUserId = AppSession.doctor.loginId;
        endpoint.sender = AppSession.doctor.loginId;
        endpoint.patientUserId = consultDetail.patient.getLoginId();
        endpoint.orderId = String.valueOf(currentConsultId);
        endpoint.thirdAppVideoConsult = videoLinkType;
        endpoint.roomId = roomId;
        endpoint.doctorName = AppSession.doctor.getName();
        VideoChatManager.getInstance().session.send(endpoint);
    }

    /**
     * Fetches the doctor's user signature and opens the room screen. A null appId becomes 0, and
     * model.roomId must parse as an integer. sendVideoEndpoint runs in onArrival, once navigation
     * has reached the screen.
     */
    private void openTrtcRoom(final RoomModel model) {
        LoadingDialog.show(this.getActivity());
        HttpClient.getInstance().create(ConsultRpcApi.class).userIdSgin(AppSession.doctor.loginId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<UseridSignBean>() {
                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        ToastUtil.show("接听失败", 1000);
                    }

                    @Override
                    public void onNext(UseridSignBean result) {
                        LoadingDialog.dismiss();
                        int appId = result.appId != null ? Integer.parseInt(result.appId) : 0;
                        ARouter.getInstance().build("/videochat/trtc_main")
                                .withInt("roomId", Integer.valueOf(model.roomId).intValue())
                                .withString("userId", AppSession.doctor.loginId)
                                .withBoolean("customVideoCapture", false)
                                .withString("videoFile", "")
                                .withInt("sdkAppId", appId)
                                .withString("userSig", result.userSig)
                                .withString("orderId", model.orderId)
                                .withString("thirdAppVideoConsult", videoLinkType)
                                .withString("patientUserId", consultDetail.patient.getLoginId())
                                .navigation(ChatActivityForInquire.this.getActivity(), new com.alibaba.android.arouter.facade.callback.NavCallback() {
                                    @Override
                                    public void onArrival(com.alibaba.android.arouter.facade.Postcard postcard) {
                                        sendVideoEndpoint();
                                    }
                                });
                    }
                });
    }

    /**
     * Whether the doctor answers or places calls, according to organ configuration.
     */
    private void loadVideoAnswerMode() {
        HttpClient.getInstance().create(ConsultRpcApi.class)
                .getConfiguration(AppSession.doctor.organ, "thirdAppVideoCallOrAnswer")
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String result) {
                        videoAnswerMode = result;
                    }
                });
    }

    /**
     * Link type per organ. For "lygLink" it also starts the chain that loads the sign key, then
     * the salt, and then initializes the video library.
     */
    private void loadVideoLinkType() {
        HttpClient.getInstance().create(ConsultRpcApi.class)
                .getConfiguration(AppSession.doctor.organ, "thirdAppVideoConsult")
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String result) {
                        videoLinkType = result;
                        if ("lygLink".equals(videoLinkType)) {
                            loadJsVideoAppId();
                        }
                    }
                });
    }

    //*****tencent video*****
    private void startTencentVideo() {
        // Asks the server to add a room for the current consultation and keeps its id.
        // "tencentLink" opens the room directly, and "lygLink" rings the peer device through
        // requestVideoCall with channel "tencent".
        LoadingDialog.show(this.getActivity());
        HttpClient.getInstance().create(ConsultRpcApi.class)
                .roomIdIns(String.valueOf(currentConsultId), "add", videoLinkType)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<RoomModel>() {
                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(e.getMessage());
                    }

                    @Override
                    public void onNext(RoomModel result) {
                        LoadingDialog.dismiss();
                        roomId = result.roomId;
                        if ("tencentLink".equals(videoLinkType)) {
                            openTrtcRoom(result);
                        } else if ("lygLink".equals(videoLinkType)) {
                            requestVideoCall(result.roomId, "tencent", AppSession.doctor.getName());
                        }
                    }
                });
    }

    //*****kang xi video*******
    private void startLygVideo() {
        // Looks up the patient's device token by mpi and doctor organ. On success it checks status
        // as the caller; on failure it falls back to the urt lookup in checkPeerDevice.
        LoadingDialog.show(this.getActivity());
        final String mpiId = consultDetail.consult.getRequestMpi();
        HttpClient.getInstance().create(ConsultRpcApi.class)
                .getPatientTokenByMpiIds(mpiId, AppSession.doctor.getOrgan())
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<TxvideoTokenBean>() {
                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        checkPeerDevice();
                    }

                    @Override
                    public void onNext(TxvideoTokenBean result) {
                        LoadingDialog.dismiss();
                        peerDeviceToken = result.deviceToken;
                        isVideoCaller = true;
                        checkOnlineStatus();
                    }
                });
    }

    private void checkOnlineStatus() {
        // Checks one device (client type 2). The first status is posted to the Handler as message
        // 1000 for the caller path or 1001 otherwise; an empty result posts nothing.
        ArrayList<DeviceBean> deviceList = new ArrayList<>();
        DeviceBean device = new DeviceBean();
        device.setAppId(SignConstants.signKey);
        device.setClientType(2);
        device.setDeviceToken(peerDeviceToken);
        deviceList.add(device);
        XKVideoServLib.getInstance().getOnlineStatusList(SignConstants.signKey, deviceList, new XKVideoServLib.OnlineStatusListener() {
            @Override
            public void onReturn(List<DeviceBean> arrayList) {
                if (CollectionUtils.isNotEmpty(arrayList)) {
                    DeviceBean bean = arrayList.get(0);
                    Message msg = new Message();
                    if (isVideoCaller) {
                        msg.what = 1000;
                    } else {
                        msg.what = 1001;
                    }
                    msg.obj = bean.getStatus();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void requestVideoCall(final String roomId, final String channel, final String name) {
        // Registers the response listener and then opens the waiting screen. Accept joins the room
        // only if the waiting screen is still open, then closes it; refuse and unsupported show a
        // toast on the UI thread and close it.
        XKVideoServLib.getInstance().requestVideo(SignConstants.signKey, channel, peerDeviceToken,
                name, new XKVideoServLib.VideoCallResponseListener() {
                    @Override
                    public void accept(String o) {
                        if (ActivityNavigator.isOpened(VideoApplyTxActivity.class)) {
                            joinVideoRoom(roomId, channel);
                            ActivityNavigator.finishActivity(VideoApplyTxActivity.class);
                        }
                    }

                    @Override
                    public void refuse(String o) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(),
                                        "对方拒绝", Toast.LENGTH_LONG).show();
                            }
                        });
                        ActivityNavigator.finishActivity(VideoApplyTxActivity.class);
                    }

                    @Override
                    public void unsupported(String o) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(),
                                        "对方不支持此厂商", Toast.LENGTH_LONG).show();
                            }
                        });
                        ActivityNavigator.finishActivity(VideoApplyTxActivity.class);
                    }
                });
        ARouter.getInstance().build("/videochat/apply_tx").navigation(getActivity());
    }

    /**
     * Runs two signature requests in parallel. The doctor's signature opens the room screen; the
     * patient's is sent to the peer device over XKVideoServLib so the patient can join the same
     * room. The order in which they finish is not fixed.
     */
    private void joinVideoRoom(final String roomId, final String channel) {
        //enter video room
        HttpClient.getInstance().create(ConsultRpcApi.class).userIdSgin(AppSession.doctor.loginId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<UseridSignBean>() {
                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(
                                "进入房间失败", 1000);
                    }

                    @Override
                    public void onNext(UseridSignBean result) {
                        ARouter.getInstance().build("/videochat/xikang")
                                .withInt("roomId", Integer.valueOf(roomId).intValue())
                                .withString("userId", AppSession.doctor.loginId)
                                .withInt("sdkAppId", Integer.parseInt(result.appId))
                                .withInt("consultId", currentConsultId)
                                .withString("userSig", result.userSig)
                                .withString("privateMapKey", "")
                                .navigation(getActivity());
                    }
                });

        //enter xikang
        HttpClient.getInstance().create(ConsultRpcApi.class).userIdSgin(consultDetail.patient.getLoginId())
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<UseridSignBean>() {
                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(
                                "进入房间失败", 1000);
                    }

                    @Override
                    public void onNext(UseridSignBean result) {
                        JsonObject params = new JsonObject();
                        params.addProperty("sdkAppId", Integer.parseInt(result.appId));
                        params.addProperty("userId", consultDetail.patient.getLoginId());
                        params.addProperty("userSig", result.userSig);
                        params.addProperty("roomId", roomId);
                        params.addProperty("privateMapKey", "");
                        XKVideoServLib.getInstance().sendVideoInfo(SignConstants.signKey, peerDeviceToken, channel, params);
                    }
                });
    }

    /**
     * Stores the organ's app id in the static signKey before loading the secret, so
     * initXikangVideo sees both values.
     */
    private void loadJsVideoAppId() {
        HttpClient.getInstance().create(ConsultRpcApi.class)
                .getConfiguration(AppSession.doctor.organ, "JSVideoAppId")
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String result) {
                        SignConstants.signKey = result;
                        loadJsVideoAppSecret();
                    }
                });
    }

    /**
     * Stores the secret in the static signSalt, then initializes and logs in to the video library.
     */
    private void loadJsVideoAppSecret() {
        HttpClient.getInstance().create(ConsultRpcApi.class)
                .getConfiguration(AppSession.doctor.organ, "JSVideoAppSecret")
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String result) {
                        SignConstants.signSalt = result;
                        initXikangVideo();
                    }
                });
    }

    private void onAdditionalMessageSent() {
    }

    /**
     * Runs online-status results on the main looper. Message 1000 (caller) starts the room on
     * status "0" and otherwise retries through checkPeerDevice. Message 1001 starts on "0" and
     * otherwise shows the other-party-offline toast.
     */
    static class InquireHandler extends Handler {
        /**
         * Weak reference, so a queued message does not keep a destroyed activity alive; a cleared
         * reference drops the message.
         */
        private WeakReference<ChatActivityForInquire> activityRef;

        public InquireHandler(ChatActivityForInquire activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatActivityForInquire act = activityRef.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                case 1000:
                    if ("0".equals((String) msg.obj)) {
                        act.startTencentVideo();
                    } else {
                        act.checkPeerDevice();
                    }
                    break;
                case 1001:
                    if ("0".equals((String) msg.obj)) {
                        act.startTencentVideo();
                    } else {
                        ToastUtil.show("对方不在线");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reports the log upload result as a toast; the server reply is only logged.
     */
    public static class LogUploadCallback extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            ToastUtil.show("上传成功", Toast.LENGTH_SHORT);
            LogUtils.e("---" + responseInfo.result);
        }

        @Override
        public void onFailure(HttpException e, String s) {
            ToastUtil.show("上传失败", Toast.LENGTH_SHORT);
        }
    }


}
