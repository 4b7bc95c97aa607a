/*
 * Runs the chat screen for one online follow-up consultation with prescribing. It hosts a
 * ChatFragment bound to a group conversation and loads the consultation detail, which fills
 * detailResponse for nearly every later handler. Each detail load runs startAgreeConsult, whose
 * success calls refreshConsultStatus; that call decides whether chat is open, which action-bar
 * item, mask and header to show. Outgoing messages get their attributes in onSetMessageAttributes
 * and are mirrored to the server through handleReceivedMessage. Toolbar buttons and extend-menu
 * items go through dispatchAction, which can wait for an asynchronous certificate lookup that
 * calls it again. Video calls depend on two organ settings loaded at creation: the call mode and
 * the link type.
 */
package com.syteza.ngaridoctor.recipe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.WatermarkDrawable;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.popup.ActionPopupWindow;
import com.android.sys.component.popup.MenuPopup;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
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
import com.syteza.ngaridoctor.event.InquireDetailNeedRefresh;
import com.syteza.ngaridoctor.event.InquireListNeedRefresh;
import com.syteza.ngaridoctor.event.NewInquieMessageEvent;
import com.syteza.ngaridoctor.event.SendFollowupEvent;
import com.syteza.ngaridoctor.event.TxVideoEvent;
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
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.jsvideo.sign.Md5Signer;
import com.syteza.ngaridoctor.jsvideo.sign.SignConstants;
import com.syteza.ngaridoctor.moduleservice.BaseRecipeService;
import com.syteza.ngaridoctor.publicmodule.ChatGuideHelper;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.ExamNavPopWindow;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;
import com.syteza.ngaridoctor.http.request.ReceiveMessageFromDoctor;
import com.syteza.ngaridoctor.recipe.request.RecipeRequestApi;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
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
import com.hyphenate.easeui.http.EaseUIService;
import com.hyphenate.easeui.ui.ChatFragment;
import com.hyphenate.easeui.ui.PhrasebookActivity;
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
import com.yanzhenjie.permission.AndPermission;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.base.DrugList;
import eh.entity.base.SaveJssDeviceBean;
import eh.entity.base.VoiceBean;
import eh.entity.bus.MindGift;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Activity reached through the router path below. It implements the ChatFragment callback
 * interfaces, so the fragment asks it for message attributes, extend-menu items, bubble clicks and
 * the phrasebook, service-package, form-list and video-request actions.
 */
@Route(path = "/recipe/chatforrecipe")
public class ChatActivityForEprescribing extends SysFragmentActivity implements ChatFragment.ChatFragmentHelper, ChatFragment.FormListCallListener, ChatFragment.PhrasebookListener, ChatFragment.ServicePackageListener,
        ChatFragment.VideoRequestCallListener {
    private static final String TAG = ChatActivityForEprescribing.class.getSimpleName();
    private ChatFragment chatFragment;
    /**
     * Chat conversation key, taken from the "userId" extra in initRootFragment. It is used for
     * every conversation lookup and is compared against incoming intents and new-inquiry events.
     */
    String conversationId;
    private ActionbarFrameLayout.ActionItem actionItem;
    private View maskView;
    private TextView finishHint;
    private RelativeLayout addMessageLayout;
    /**
     * Whether the doctor has already replied in this consultation. It is parsed from the detail
     * response and later set true by a MessageEvent, by a "true" server reply to a mirrored
     * message, or after a video request. It decides whether buildActionItem offers the menu or the
     * reject item.
     */
    private boolean hasChat = false;
    /**
     * Inquiry id from the launching intent. consultId starts from it but can move to a newer
     * consultation, so server calls use consultId and keep inquireId only as a fallback or key.
     */
    private int inquireId;
    /**
     * True once the doctor starts typing the single supplementary message allowed after the
     * consultation closes. The next mirrored message then locks the input again, and the flag is
     * cleared only when the server confirms that message.
     */
    private boolean addingMessage = false;
    private ViewGroup topView;
    private boolean detailInitFlag = true;
    private ConstraintLayout detailLayout;
    private ImageView expandIcon;
    private TextView nameView;
    private TextView typeView;
    private TextView contentView;
    private ImageView headView;
    private TextView leftButton;
    private TextView rightButton;
    private RecyclerView docRecycler;
    private TagFlowLayout tagLayout;
    private BaseRecyclerViewAdapter<Otherdoc> docAdapter;
    /**
     * Null until the first successful loadConsultDetail, and replaced on every reload. Most click
     * and event handlers dereference it directly, so they rely on a load having finished first.
     */
    GetConsultDetailByIdResponse detailResponse;
    /**
     * Set only by requestTeamStatus and only to true. getExtendItems reads it when the fragment
     * builds its menu, so the video item appears only if the flag was already set at that moment.
     */
    private boolean videoCallEnabled = false;
    /**
     * Set after a successful video-consult request. While action-bar items already exist, it lets
     * refreshConsultStatus mark hasChat and add the rebuilt item.
     */
    private boolean messageSent = false;
    private String groupName;
    /**
     * This field and the next one are written only by the TxVideoEvent handler, which sets them
     * once a stream URL arrives.
     */
    private boolean txStreamPending = false;
    private boolean txStreamActive = true;
    /**
     * Consultation id used for server calls and message attributes. onCreate takes it from the
     * last message's busId, falling back to inquireId. loadConsultDetail moves it to
     * newestConsultId when that is positive, and a new-inquiry event for this conversation
     * replaces it.
     */
    private int consultId;
    /**
     * Once set, onDestroy posts list and detail refresh events so that other screens reload after
     * this chat changed the consultation.
     */
    private boolean needRefresh = false;
    int meetClinicId;
    /**
     * Uptime stamps of the last three action-bar taps, oldest first. Used to detect a triple tap
     * within 500 ms.
     */
    private long[] clickTimes = new long[3];
    private boolean detailExpanded = true;
    /**
     * Starts true and becomes false only when the status check reports the group as enabled.
     * updateTopView shows the saved header only while this is false.
     */
    private boolean chatInactive = true;
    private MenuPopup menuPopup;
    /**
     * True when the logged-in doctor id equals the consultation's executing doctor, compared as
     * strings. For team consultations in group mode 1, it decides whether this doctor gets the
     * action item and the supplementary-message hint.
     */
    private boolean isExeDoctor;
    private String appId;
    private String logDir;
    private String logFileName;
    private File logFile;
    /**
     * Latest consultation status from refreshConsultStatus. updateTopView reads its
     * hasAdditionMessage flag, so it expects a status check to have completed.
     */
    private ConsultMessageService_checkConsultStatusResponse statusResponse;
    private ChatActivityForEprescribing.VideoStatusHandler videoStatusHandler;
    /**
     * Static and public, so it is visible outside this instance. It is set true when the
     * recommend-doctor flow opens the selector, and cleared when a doctor is picked or the
     * activity is destroyed.
     */
    public static boolean recommendingDoctor;
    private Dialog copyDialog;
    private String deviceToken;
    private String roomId;
    private String peerDeviceToken;
    private String videoLinkType;
    /**
     * Static handshake between checkPatientCertificate and dispatchAction, shared by every
     * instance. certificate keeps the last certificate found and is copied into the patient before
     * each routed action.
     */
    private static boolean certificateValid = false;
    private static String certificate;
    private Dialog doctorDialog;
    /**
     * Remembers which flow opened the doctor selector: 0 for appointment, 1 for transfer, 8 for
     * recommending a doctor. onDoctorSelected branches on it when the chosen doctor comes back.
     */
    private int nextAction;
    private int expertFlag;
    /**
     * Organ setting "thirdAppVideoCallOrAnswer". "answer" sends a video request to the patient,
     * "call" dials directly, and any other value, including null before it loads, shows an error
     * toast.
     */
    private String videoMode;
    /**
     * Static. True when the peer token came from the patient-token lookup and false when it came
     * from the urt lookup. queryOnlineStatus uses it to pick handler message 1000 or 1001.
     */
    private static boolean isCallMode = true;
    private int spaceOffset;
    /**
     * Shared by both items of the overflow menu popup. The complete item checks whether the
     * consultation may be ended. The other item opens BackChatActivity with consultId, or
     * inquireId when consultId is not positive. Both reload the detail and close the popup.
     */
    private InternalClickListener clickListener= new InternalClickListener() {
        @Override
        public void onClickInternal(View v) {
            if (v.getId() == R.id.complete_inquire) {
                checkBeforeEnd();
                loadConsultDetail();
            } else {
                loadConsultDetail();
                BackChatActivity.start(ChatActivityForEprescribing.this, consultId <= 0 ? inquireId : consultId);
            }
            menuPopup.dismiss();
        }
    };


    /**
     * Opens this screen for a conversation. An empty id returns without starting anything. The
     * extras fix chat type 2 and business type "3" and carry the inquiry id that onCreate and
     * initRootFragment read.
     */
    public static void start(Context context, String conversationId, int inquireId) {
        LogUtils.e("环信 ================" + conversationId);
        if (TextUtils.isEmpty(conversationId)) {
            return;
        }
        Intent intent = new Intent(context, ChatActivityForEprescribing.class);
        intent.putExtra("userId", conversationId)
                .putExtra("chatType", 2)
                .putExtra("bussType", "3")
                .putExtra("inquireId", inquireId);
        context.startActivity(intent);
    }

    /**
     * Handles the views registered through setClickableItems in onCreate. Each business button
     * goes through dispatchAction with its action string.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_close) {
            // Hiding the header also stores false under a key built from the consultation id, so
            // updateTopView's first branch no longer shows it for this consultation.
            topView.setVisibility(View.GONE);
            PrefsWriter.put(PrefKeys.PREFS_NAME, PrefKeys.KEY_SHOW_TOP_VIEW.concat(String.valueOf(consultId)), false);
        } else if (i == R.id.tv_chat_appoint) {
            dispatchAction("预约");
        } else if (i == R.id.tv_chat_examination) {
            dispatchAction("检查");
        } else if (i == R.id.tv_recipe) {
            dispatchAction("开处方");
        } else if (i == R.id.tv_chat_transfert) {
            dispatchAction("转诊");
        } else if (i == R.id.btnAddMessage) {
            // The add-message button toggles the soft keyboard, marks the supplementary message as
            // started and removes the mask, so the doctor can type the one allowed final message.
            InputMethodManager imm = (InputMethodManager)
                    this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            addingMessage = true;
            maskView.setVisibility(View.GONE);
            refreshPlaceholder();
        }
    }

    /**
     * Routes an action string to its screen. It does nothing before the detail is loaded. Every
     * action except recommending a doctor first passes checkPatientCertificate. That check starts
     * a patient lookup and returns the shared flag. If the lookup succeeds, it calls this method
     * again with the flag set, the check consumes the flag and returns true, and the switch runs.
     */
    private void dispatchAction(String actionString) {
        if (detailResponse == null) {
            return;
        }

        // Recommending a doctor skips the certificate check. It saves the patient's name under the
        // "DoctorCardDialog" prefs file for the dialog title in onDoctorSelected, and opens the
        // doctor selector with code 4.
        if (actionString.equals("推荐医生")) {
            recommendingDoctor = true;
            if (detailResponse.patient != null) {
                String eprescribingPatienName = detailResponse.patient.getPatientName();
                PrefsWriter.put("DoctorCardDialog", PrefKeys.KEY_PATIENT_NAME, eprescribingPatienName);
            }
            nextAction = 8;
            ARouter.getInstance().build("/select/main").withSerializable("KEY_DATA_INTEGER", 4).navigation(getActivity());

            return;
        }
        if (!checkPatientCertificate(detailResponse.patient, getActivity(), actionString)) {
            return;
        }
        // Copies the cached certificate into the patient before any route, so that every screen
        // receiving the patient also gets the certificate.
        detailResponse.patient.certificate = certificate;
        switch (actionString) {
            case "预约":
                // The chosen doctor comes back through the DoctorSelectListener subscription, and
                // nextAction 0 sends onDoctorSelected to the appointment-source screen.
                nextAction = 0;
                ARouter.getInstance().build("/select/main").withSerializable("KEY_DATA_INTEGER", 4).navigation(getActivity());
                break;

            case "转诊":
                // The transfer popup offers two routes. The first picks a doctor with selector
                // code 1 and continues in onDoctorSelected under nextAction 1. The second opens
                // the transfer application directly with transferType 2.
                nextAction = 1;
                final ActionPopupWindow popup = new ActionPopupWindow(getActivity(), 2);
                popup.setFirstListener(new InternalClickListener() {
                    @Override
                    public void onClickInternal(View v) {
                        popup.dismiss();
                        ARouter.getInstance().build("/select/main")
                                .withSerializable("KEY_DATA_INTEGER", 1).navigation(getActivity());
                    }
                });
                popup.setSecondListener(new InternalClickListener() {
                    @Override
                    public void onClickInternal(View v) {
                        popup.dismiss();
                        ARouter.getInstance().build("/transfer/transferapplication")
                                .withInt("transferType",2)
                                .navigation(getActivity());
                    }
                });
                popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // The popup is anchored to the bottom of the fragment container, and the chat's
                // extend menu is folded away so it does not stay open underneath.
                popup.showAtLocation((View) getActivity().findViewById(R.id.fragment_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                chatFragment.getInputMenu().hideExtendMenuContainer();
                break;
            case "开处方":
                // The message list is reversed in place, and the description comes from the first
                // detail message found in that order. If no detail message exists, consultDesc
                // stays empty and is still passed on.
                List<EMMessage> messages = EMClient.getInstance().chatManager().getConversation(conversationId, EMConversation.EMConversationType.GroupChat, true).getAllMessages();
                Collections.reverse(messages);
                String consultDesc = "";
                for (EMMessage message : messages) {
                    if (MessageTxtImageUtils.isDetailMessage(message)) {
                        Uri uri = MessageTxtImageUtils.getUri(message);
                        Detail detail = (Detail) JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), Detail.class);
                        consultDesc = detail.getDesc();
                        break;
                    }
                }
                // The recipe service is looked up through the router. If no implementation is
                // registered, this action silently does nothing.
                BaseRecipeService baseRecipeService = ARouter.getInstance().navigation(BaseRecipeService.class);
                if (baseRecipeService != null) {
                    baseRecipeService.goToRecipe(getActivity(), detailResponse, 4, true, consultDesc, 2, detailResponse.consult.getConsultId());
                }

                break;
            case "检查":
                ExamNavPopWindow.newInstance().setPatient(detailResponse.patient)
                        .show();
                break;

            default:
                break;
        }
    }
    /**
     * Receives the appointment source chosen after an appointment doctor pick. It opens the submit
     * screen with this class name as the activity to clear back to, plus the event and the
     * patient.
     */
    public void onAppointSource(AppointSourceEvent event){
        ARouter.getInstance().build("/appoint/appointsubmit")
                .withString("clearTopAcitivity", ChatActivityForEprescribing.class.getName())
                .withSerializable("KEY_DATA_SERIALIZABLE", event)
                .withSerializable("patient", detailResponse.patient)
                .navigation(getActivity());
    }
    /**
     * A synchronization event from the chat fragment marks the lists for refresh, closes the
     * keyboard and asks the server for the current status.
     */
    public void onEventMainThread(ChatFragment.synchronization event) {
        needRefresh = true;
        getActivity().hideSoftKeyBoard();
        refreshConsultStatus();

    }

    /**
     * Opens a consultation detail with its buttons hidden. onMessageBubbleClick uses it for
     * detail-card messages.
     */
    private void openInquireDetail(int id) {
        ARouter.getInstance().build("/inquire/detail")
                .withSerializable("ConsultId", id)
                .withSerializable("needButtonHide", true)
                .navigation(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login the method returns here, before the layout, listeners or EventBus
        // registration are set up.
        if (!AppSession.getInstance().checkLogin(this)) return;
        setContentViewWithHintActionBar(R.layout.ngr_recipe_activity_fragment_container);
        inquireId = getIntent().getIntExtra("inquireId", 0);
        // The video-button flag request uses inquireId, so it runs only after the intent value has
        // been read.
        this.requestTeamStatus();
        meetClinicId = getIntent().getIntExtra("mMeetClinicId", 0);
        mHintView.getActionBar().setTitle("在线复诊详情");
        //获取会话最后记录的groupName
        EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(conversationId, EMConversation.EMConversationType.GroupChat, true);
        EMMessage lastMessage = emConversation != null ? emConversation.getLastMessage() : null;

        // consultId starts at inquireId and may be replaced by the last message's busId. For
        // example, with inquireId 120 and busId "135", consultId becomes 135. A missing busId
        // gives "0", which parses to 0 and is reset to 120 below. A non-numeric busId throws and
        // leaves 120.
        consultId = inquireId;
        if (lastMessage != null) {
            groupName = lastMessage.getStringAttribute("groupName", "");
            try {
                consultId = Integer.valueOf(lastMessage.getStringAttribute("busId", "0"));
            } catch (Exception e) {
                //ignore
            }
        }
        if (consultId == 0) {
            consultId = inquireId;
        }
        LogUtils.e(conversationId + "");

        //注册menu的PopupWindow
        View menu = LayoutInflater.from(this).inflate(R.layout.ngr_recipe_chat_popupwindow, null);

        // Horizontal offset used when the menu popup drops down below the action-bar item.
        spaceOffset = getResources().getDimensionPixelOffset(com.android.syslib.R.dimen.space_20);
        menuPopup = new MenuPopup(this, menu);
        menu.findViewById(R.id.complete_inquire).setOnClickListener(clickListener);
        menu.findViewById(R.id.back_inquire).setOnClickListener(clickListener);


        // Three independent requests start here: the consultation detail, the video call mode and
        // the video link type. Each one fills its field whenever its reply arrives.
        loadConsultDetail();
        loadVideoCallFlag();
        loadVideoLinkType();
        // The mask that blocks input once the consultation closes is added to the bottom of the
        // hint view. It stays hidden until a status check or detail load shows it.
        maskView = LayoutInflater.from(this).inflate(R.layout.ease_layout_inquire_maskview, mHintView, false);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) maskView.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        maskView.setLayoutParams(layoutParams);
        mHintView.addView(maskView);

        addMessageLayout = ((RelativeLayout) maskView.findViewById(R.id.rlAddMessage));
        finishHint = maskView.findViewById(R.id.tvFinshHint);
        maskView.setVisibility(View.GONE);
        // On the zlys flavor, the appointment button is hidden. getExtendItems leaves out the
        // matching menu item too.
        if (AppKey.isZlys()) {
            findViewById(R.id.tv_chat_appoint).setVisibility(View.GONE);
        }
        setClickableItems(new int[]{R.id.tv_chat_appoint, R.id.tv_chat_examination, R.id.tv_chat_transfert, R.id.iv_close, R.id.tv_recipe, R.id.btnAddMessage});
        // Registered for the onEventMainThread handlers below, and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        mHintView.getActionBar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shifts the three stamps left and stores the newest tap. For taps at 1000, 1200
                // and 1400 ms, the oldest (1000) is not below 1400 − 500 = 900, so the upload
                // dialog opens. Taps at 1000, 1700 and 1800 fail the test because 1000 < 1300.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                if (clickTimes[0] < SystemClock.uptimeMillis() - 500) {

                } else {
                    //点击多次执行操作
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ChatActivityForEprescribing.this);
                    builder.setMessage("是否上传日志");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The log file path is the export directory, then "/ChatLog/", then
                            // the consultation id, then "log.txt". Each consultation therefore
                            // gets its own file, overwritten on every upload.
                            logDir = AppBootstrap.getInstance().getExportDir() + "/ChatLog/";
                            logFileName = consultId + "log.txt";
                            ToastUtil.show("开始上传，请稍后", Toast.LENGTH_SHORT);

                            // File writing and the upload request run off the UI thread.
                            // Exceptions are reported as a toast posted back to the UI thread,
                            // while the upload result itself is reported by LogUploadCallback.
                            Thread thread = new Thread() {
                                @Override
                                public void run() {

                                    try {
                                        //上传会话聊天信息全部数据
                                        uploadChatLog();
                                    } catch (Exception e) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.show("上传失败", Toast.LENGTH_SHORT);
                                            }
                                        });
                                    }
                                }

                            };
                            thread.start();


                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create().show();
                }

            }
        });
        // Both subscriptions are bound until DESTROY, so selections made in other screens stop
        // reaching this activity once it is destroyed.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                ChatActivityForEprescribing.this.onDoctorSelected(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));

        AppEventBus.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {
            @Override
            public void onAppointSourceSelected(AppointSourceEvent mAppointSourceEvent) {
                onAppointSource(mAppointSourceEvent);
            }


        }, bindUntilEvent(ActivityEvent.DESTROY));
        List<String> list = new ArrayList<>();
        list.add(AppSession.doctor.name);
        // The watermark behind the chat is drawn from the logged-in doctor's name, with the two
        // numeric arguments passed to WatermarkDrawable as given.
        findViewById(R.id.view_watermark).setBackground(new WatermarkDrawable(ChatActivityForEprescribing.this, list, -30, 13));
        // Created on the main thread, so the handler posts to the main looper. queryOnlineStatus
        // sends its results here from the video library callback.
        videoStatusHandler = new ChatActivityForEprescribing.VideoStatusHandler(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The chat guide helper runs on every focus change. Whether it shows only once is decided
        // inside ChatGuideHelper.
        ChatGuideHelper.showChatGuide(this);
    }

    /**
     * Binds the patient header from detailResponse. It runs after every successful detail load, so
     * the listeners and the document adapter are recreated each time. It reads patient and consult
     * without null checks; loadConsultDetail returns earlier when consult is null.
     */
    private void initDetailViews() {
        expandIcon = findViewById(R.id.ivShouqi);
        detailLayout = findViewById(R.id.clDetail);
        nameView = findViewById(R.id.tvName);
        contentView = findViewById(R.id.tv_Content);
        typeView = findViewById(R.id.tvType);
        headView = (ImageView) findViewById(R.id.ivHead);
        leftButton = (TextView) findViewById(R.id.btnLeft);
        rightButton = (TextView) findViewById(R.id.btnRight);
        docRecycler = (RecyclerView) findViewById(R.id.recyclerview);
        tagLayout = findViewById(R.id.tagFlowLayout);
        topView = (ViewGroup) findViewById(R.id.viewTop);

        // Toggles the detail block and the arrow icon. detailExpanded is shared with hideTopview,
        // which forces the collapsed state.
        expandIcon.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                if (detailExpanded) {
                    detailLayout.setVisibility(View.GONE);
                    expandIcon.setImageResource(R.drawable.arrowdown);
                } else {
                    detailLayout.setVisibility(View.VISIBLE);
                    expandIcon.setImageResource(R.drawable.arrowup);
                }
                detailExpanded = !detailExpanded;
            }
        });
        nameView.setText(detailResponse.patient.getPatientName());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The birthday must parse as yyyy-MM-dd and pass DateUtils.checkDate. Any exception leaves
        // the sex-and-age line unchanged. Sex "1" chooses the first label and any other value
        // chooses the second.
        try {
            DateUtils.checkDate(sdf.parse(detailResponse.patient.getBirthday()));
            typeView.setText((detailResponse.patient.getPatientSex().equals("1") ? "男 " : "女 ") + DateUtils.getAge(detailResponse.patient.getBirthday(), "岁") + detailResponse.patient.getPatientTypeString());
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (CollectionUtils.isNotEmpty(detailResponse.patient.getLabelNames())) {
            PublicTagHelper.showStringTags(tagLayout, detailResponse.patient.getLabelNames());
        } else {
            tagLayout.removeAllViews();
        }
        contentView.setText("病情摘要：" + detailResponse.consult.getLeaveMess());

        // Replaces the default consult word in the header with the configured custom business
        // name.
        TabUtils.replaceText(topView, new String[]{"咨询"}, new String[]{Config.busCustomName.consultName});

        // The header starts hidden after each bind. updateTopView decides later whether it is
        // shown.
        topView.setVisibility(View.GONE);

        PatientAvatarLoader.loadPatientAvatarCorner(this, detailResponse.patient, headView);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatientAvatarLoader.startPatientInfo(ChatActivityForEprescribing.this, detailResponse.patient.getMpiId());
            }
        });
        leftButton.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                // Opens the consultation detail with requestMode 0, as a plain view that is not in
                // inquire-to mode.
                ARouter.getInstance().build("/inquire/detail")
                        .withSerializable("ConsultId", detailResponse.consult.getConsultId())
                        .withSerializable("isInquireTo", false)
                        .withSerializable("requestMode", 0).navigation(ChatActivityForEprescribing.this);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                ARouter.getInstance().build("/emr/main")
                        .withSerializable("patient", detailResponse.patient).
                        navigation(ChatActivityForEprescribing.this);

            }
        });
        docRecycler.setItemAnimator(new DefaultItemAnimator());
        docRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // Thumbnails of the patient's attached documents, shown in a horizontal list. Each image
        // URL is the push host, then the document path, then the image-size suffix, then the token
        // parameter. The same placeholder is used while loading and on error. bindDataToView
        // returns null.
        docAdapter = new BaseRecyclerViewAdapter<Otherdoc>(detailResponse.cdrOtherdocs, R.layout.ease_item_image) {
            @Override
            public ArrayList bindDataToView(@NonNull VH holder, int position, @NonNull Otherdoc otherdoc) {
                return bindImage(holder, position, otherdoc);
            }

            public ArrayList<Integer> bindImage(@NonNull VH holder, int position, @NonNull Otherdoc otherdoc) {
                ImageView docImageView = holder.getView(R.id.image);
                Glide.with((Context) mContext)
                        .load(Config.pushHost + otherdoc.docContent + SysImageSizeConfig.Image +
                                AppUtils.getTokenParam(otherdoc.docContentToken, true)
                        )
                        .placeholder(R.drawable.ngr_easeui_zxdxq)
                        .error(R.drawable.ngr_easeui_zxdxq).into(docImageView);

                return null;
            }
        };
        docAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Otherdoc>() {
            @Override
            public void onItemClick(View view, int position, Otherdoc data) {
                openBigPic(view, position, data);
            }

            // Opens the full-size viewer at the tapped position, with the whole document list and
            // the condition summary.
            public void openBigPic(View view, int position, Otherdoc data) {
                ARouter.getInstance().build("/emr/viewbigpic")
                        .withInt("initIndex", position)
                        .withString("patientCondition",detailResponse.consult.getLeaveMess())
                        .withSerializable("docList", detailResponse.cdrOtherdocs)
                        .navigation(getActivity());
            }
        });
        docRecycler.setAdapter(docAdapter);
    }

    /**
     * Continues the flow that opened the doctor selector, chosen by nextAction. A non-empty cached
     * certificate is copied into the patient first. Appointment goes to source selection. Transfer
     * goes to date selection, clearing back to this screen.
     */
    private void onDoctorSelected(Doctor doctor) {
        if (!StringUtils.isEmpty(certificate)) {
            detailResponse.patient.certificate = certificate;
        }
        if (nextAction == 0) {
            ARouter.getInstance().build("/select/appointsource")
                    .withSerializable("patient", detailResponse.patient)
                    .withSerializable("KEY_DATA_SERIALIZABLE", doctor)
                    .withSerializable("KEY_DATA_INTEGER", 4).navigation(getActivity());
        } else if (nextAction == 1) {
            ARouter.getInstance().build("/transfer/choosetransferdate")
                    .withSerializable("patient", detailResponse.patient)
                    .withSerializable("doctor", doctor)
                    .withString("clearTopClassName", ChatActivityForEprescribing.class.getName())
                    .navigation(getActivity());
        } else if (nextAction == 8) {

            // Recommending a doctor ends the flag here even if no doctor was chosen. With a
            // doctor, it shows a card dialog titled with the patient name saved in dispatchAction.
            recommendingDoctor = false;
            if (doctor == null) {
                return;
            }
            // The dialog is built on whatever activity ActivityNavigator reports as current, since
            // the doctor selector may still be in front of this screen.
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ActivityNavigator.getCurrentActivity());
            View view = View.inflate(ActivityNavigator.getCurrentActivity(), R.layout.ngr_recipe_item_dialog_doctor, null);
            ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_department_hospital = view.findViewById(R.id.tv_department_hospital);

            TextView view_bager = view.findViewById(R.id.view_bager);
            view_bager.setVisibility(View.GONE);
            DoctorUiHelper.loadDoctorAvatar(doctor, iv_photo);
            tv_name.setText(doctor.name + "  " + doctor.proTitleText);
            tv_department_hospital.setText(doctor.professionText + "  " + doctor.organText);
            String patientName = PrefsWriter.getString("DoctorCardDialog", PrefKeys.KEY_PATIENT_NAME, "");
            builder.setTitle("推荐给" + patientName);
            builder.setView(view);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("发送", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    //把推荐医生的名片发给患者
                    Doctor mDoctor = new Doctor();
                    mDoctor.setDoctorId(doctor.doctorId);
                    mDoctor.name = doctor.name;
                    mDoctor.setPhoto(doctor.getPhoto());
                    mDoctor.setGender(doctor.getGender());
                    mDoctor.setOrganText(doctor.getOrganText());
                    mDoctor.organProfessionText = doctor.organProfessionText;
                    mDoctor.setProTitleText(doctor.proTitleText);
                    mDoctor.setTeams(doctor.getTeams());
                    mDoctor.patientName = patientName;
                    if (doctor.getTeams() && expertFlag == 1) {
                        mDoctor.setExpert(true);
                    }
                    String jsonString = new Gson().toJson(mDoctor);
                    LogUtils.e("---" + jsonString);
                    EventBus.getDefault().post(jsonString);
                    ActivityNavigator.finishActivity(ChatActivityForEprescribing.class);
                    dialog.dismiss();
                }
            });

            doctorDialog = builder.create();
            doctorDialog.show();

        }
    }

    /**
     * 上传log数据
     */
    private void uploadChatLog() {
        // Deletes the previous file for this consultation so the upload holds only this run. It
        // then writes one line per conversation message, each with its formatted time. If the
        // conversation has no messages, writeLog never runs and logFile stays null when it is
        // added as the upload file.
        File oldLog = new File(logDir + logFileName);
        if (oldLog.exists()) {
            oldLog.delete();
        }
        logFile = null;
        List<EMMessage> messages = EMClient.getInstance().chatManager().getConversation(conversationId, EMConversation.EMConversationType.GroupChat, true).getAllMessages();
        for (EMMessage emMessage : messages) {
            String auth = emMessage.toString() + " ,message time:" + DateUtils.formatTime(emMessage.getMsgTime());
            writeLog(auth);
        }

        // The multipart upload sends catalog, upload type, mode, the file, the doctor and the
        // consultation id, with the access token header. The timeout is 1000 × 60 × 3 = 180000 ms.
        // The result is reported by LogUploadCallback.
        LogUploadCallback logUpload = new LogUploadCallback();
        RequestParams params = new RequestParams();
        params.addBodyParameter("catalog", "other-doc");
        params.addBodyParameter("uploadType", "chatLog");
        params.addBodyParameter("mode", "0");
        params.addBodyParameter("file", logFile);
        params.addBodyParameter("doctorId", AppSession.doctorId);
        params.addBodyParameter("consultId", consultId + "");
        HttpUtils http = new HttpUtils(1000 * 60 * 3);
        params.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.uploadUrl, params, logUpload);
        LogUtils.e("");

    }

    /**
     * 向指定的文件中写入指定的数据
     *
     * @param message
     */
    public void writeLog(String message) {

        // Appends one line to the log file. It makes sure the directory and file exist on every
        // call, then opens the file in "rwd" mode so each write reaches the device before
        // returning. It seeks to the current length to append, and writes the text in the default
        // charset with a CRLF ending. Any exception is only logged.
        createLogFile(logDir, logFileName);
        String logFile = logDir + logFileName;
        message = message + "\r\n";
        try {
            this.logFile = new File(logFile);
            if (!this.logFile.exists()) {
                Log.d("TestFile", "Create the file:" + logFile);
                this.logFile.getParentFile().mkdirs();
                this.logFile.createNewFile();
            }

            RandomAccessFile raf = new RandomAccessFile(this.logFile, "rwd");
            raf.seek(this.logFile.length());
            raf.write(message.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /**
     * 创建日志文件
     *
     * @return 返回创建好的文件
     */
    public File createLogFile(String logDir, String logFileName) {
        // Returns the File object even when createNewFile fails. The failure is printed and not
        // reported to the caller.
        ensureDirectory(logDir);
        File file = null;
        try {
            file = new File(logDir + logFileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 确保目录存在
     */
    public static void ensureDirectory(String logDir) {
        try {

            // Uses mkdir, which creates only the last directory level. writeLog also calls mkdirs
            // on the parent when the file is still missing.
            File dir = new File(logDir);

            if (!dir.exists()) {

                dir.mkdir();

            }

        } catch (Exception e) {
            Log.i("error:", e + "");
        }

    }

    @Override
    public void goServicePackage() {
        // Opens service-package selection. The onEventMainThread handler that takes an ArrayList
        // of Servicepack sends the chosen packages to the server.
        ARouter.getInstance().build("/servicepack/selectlist").navigation();
    }

    @Override
    public void goVideoRequestCall() {
        // Consultation statuses 2 and 10 are treated as ended, so video is refused with a dialog.
        // Otherwise the organ's videoMode decides the path. "answer" asks the patient to start,
        // and "call" checks video permissions first; a denied request does nothing.
        if (detailResponse.consult.getConsultStatus() == 2 || detailResponse.consult.getConsultStatus() == 10) {
            new CustomDialog.AlertDialogBuilder(ChatActivityForEprescribing.this)
                    .setMessage("咨询已结束，不能发起视频")
                    .setNegativeButton(R.string.haode, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        } else {
            if ("answer".equals(videoMode)) {
                showRequestVideoDialog();
            } else if ("call".equals(videoMode)) {
                // 动态申请权限
                if (!AndPermission.hasPermission(this, PermissionHelper.VIDEO_PERMISSIONS)) {
                    PermissionHelper.request(PermissionHelper.VIDEO_PERMISSIONS).with(getActivity()).callback(new PermissionHelper.Callback() {
                        @Override
                        public void call(Boolean success) {
                            if (Boolean.TRUE.equals(success)) {
                                callVideo();
                            }
                        }
                    }).start();

                } else {
                    callVideo();
                }
            } else {
                ToastUtil.show("抱歉，出现了一些小问题，请重新进入聊天页面");
            }
        }
    }

    private void callVideo() {
        // Chooses the video stack from the link-type setting. "xyLink" is left without action.
        // "lygLink" looks up the patient device first, "tencentLink" creates a room directly, and
        // null or any other value shows an error toast.
        if ("xyLink".equals(videoLinkType)) {
            // xyLink 不做处理
        } else if ("lygLink".equals(videoLinkType)) {
            startLygVideo();
        } else if ("tencentLink".equals(videoLinkType)) {
            startTencentRoom();
        } else {
            ToastUtil.show("抱歉，出现了一些小问题，请重新进入聊天页面");
        }
    }

    private void showRequestVideoDialog() {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_requestvideo_layout, null);
        LinearLayout llRequestVideo = (LinearLayout) popupView.findViewById(R.id.ll_request);

        TextView tvCancel = (TextView) popupView.findViewById(R.id.tv_cancel);
        // The dialog is shown before its window is configured, so the window exists and can be
        // stretched to full width at the bottom. Its content is then replaced with the custom
        // view.
        final AlertDialog dialog = new AlertDialog.Builder(ChatActivityForEprescribing.this).create();
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getWindowManager().getDefaultDisplay().getWidth();
        lp.height = dialog.getWindow().getAttributes().height;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(lp);

        window.setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setContentView(popupView);

        tvCancel.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                dialog.dismiss();
            }
        });
        llRequestVideo.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                requestVideoConsult();
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks the server to send a video-consult request for this inquiry. On success it sets
     * messageSent and reloads the detail, and the reload leads to a status refresh. A false reply
     * and an error both show the failure toast.
     */
    private void requestVideoConsult() {
        HttpClient.getInstance().create(ConsultRpcApi.class).doctorRequestVideoConsult(inquireId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean booleanResponseEntity) {
                        if (booleanResponseEntity) {
                            ToastUtil.show("发送成功", 1000);
                            messageSent = true;
                            loadConsultDetail();
                        } else {

                            ToastUtil.show("发送失败", 1000);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show("发送失败", 1000);
                    }
                });
    }


    private void updateTopView() {
        // The header is shown in two cases. The first is when the per-consultation flag is unset
        // or true and chat is active. The second is when the consultation has status 10 and no
        // supplementary message has been sent yet, which is when showAdditionalMessageHint puts
        // the refund text in it. It reads statusResponse, so it is called only after a status
        // reply.
        if (PrefsWriter.getBoolean(PrefKeys.PREFS_NAME, PrefKeys.KEY_SHOW_TOP_VIEW.concat(String.valueOf(consultId)), true) && !chatInactive) {
            topView.setVisibility(View.VISIBLE);
        } else if (detailResponse.consult.getConsultStatus() == 10 && !statusResponse.hasAdditionMessage) {
            topView.setVisibility(View.VISIBLE);
        } else {
            topView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status is rechecked on resume only once a detail exists. Before that, the first
        // check comes from startAgreeConsult after the detail load.
        if (detailResponse != null) {
            refreshConsultStatus();
        }
    }



    /**
     * Builds the action-bar item from hasChat, team mode and isExeDoctor. The first call creates
     * and colours the item and does not touch the bar. Later calls clear all bar actions and then
     * rebuild. In that rebuild, when hasChat holds but the doctor may not act, the previous item
     * is kept and returned unchanged.
     */
    private ActionbarFrameLayout.ActionItem buildActionItem() {
        if (actionItem == null) {
            if (hasChat) {
                // Java binds && tighter than ||, so this reads as (detail and consult present,
                // team consult, and this doctor executes it) or (not a team consult). Both
                // sides check that the detail and consult are present.
                if (detailResponse != null && detailResponse.consult != null && detailResponse.consult.getTeams() && isExeDoctor
                        || detailResponse != null && detailResponse.consult != null && !detailResponse.consult.getTeams()) {
                    actionItem = new ActionbarFrameLayout.ActionItem("•••") {
                        @Override
                        public void performAction(View view) {
                            showActionMenu(view);
                        }
                    };
                } else {
                    actionItem = new ActionbarFrameLayout.ActionItem(" •••  ") {
                        @Override
                        public void performAction(View view) {
                        }
                    };
                }
            } else if (detailResponse != null && detailResponse.consult != null && !detailResponse.consult.getTeams()) {
                // Before any reply, a non-team consultation offers rejection instead of the menu.
                actionItem = new ActionbarFrameLayout.ActionItem("拒绝") {
                    @Override
                    public void performAction(View view) {
                        rejectInquire();
                    }
                };
            } else {
                actionItem = new ActionbarFrameLayout.ActionItem(" •••  ") {
                    @Override
                    public void performAction(View view) {
                    }
                };
            }
            actionItem.textColor = getColorBase(R.color.textColorBlue);
        } else {
            // Clearing first keeps the bar from collecting duplicates, because callers add the
            // returned item every time. Items rebuilt here do not get the blue text colour again.
            mHintView.getActionBar().clearActions();
            if (hasChat) {
                if (detailResponse != null && detailResponse.consult != null && detailResponse.consult.getTeams() && isExeDoctor
                        || detailResponse != null && detailResponse.consult != null && !detailResponse.consult.getTeams()) {
                    actionItem = new ActionbarFrameLayout.ActionItem("•••") {
                        @Override
                        public void performAction(View view) {
                            showActionMenu(view);
                        }
                    };
                }

            } else if (detailResponse != null && detailResponse.consult != null && !detailResponse.consult.getTeams()) {
                actionItem = new ActionbarFrameLayout.ActionItem("拒绝") {
                    @Override
                    public void performAction(View view) {
                        rejectInquire();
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

        return actionItem;
    }

    /**
     * A successful cancel from BackChatActivity only folds the chat's extend menu away.
     */
    public void onEventMainThread(BackChatActivity.CancelSuccessEvent event) {
        this.chatFragment.getInputMenu().hideExtendMenuContainer();

    }

    public void onEventMainThread(SendFollowupEvent sendFollowupEvent) {
        // Skipped while the follow-up chat screen is open, so the event is not sent from this
        // screen as well.
        if (ActivityNavigator.isOpen("ChatFollowUpActivity")) {
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("title", sendFollowupEvent.assessName);
        json.addProperty("url", sendFollowupEvent.url);
        json.addProperty("msgType", sendFollowupEvent.msgType);
        String jsonStr = json.toString();
        Uri.Builder uriBuilder = new Uri.Builder();
        String authority = sendFollowupEvent.msgType.equals("92") ? "assess" : "followupmeun";
        authority = sendFollowupEvent.msgType.equals("97") ? "questionaire" : authority;
        Uri uri = uriBuilder.scheme("text")
                .authority(authority)
                .appendQueryParameter("json", jsonStr)
                .build();

        chatFragment.sendTextMessage(uri.toString());

    }

    public void onEventMainThread(ArticleEntry sendArticleEntry) {
        if (ActivityNavigator.isOpen("ChatFollowUpActivity")) {
            return;
        }
        // Articles go to the server instead of through the chat fragment. Both "url" and "infoId"
        // carry the article id, and the reply and any error are ignored.
        JsonObject json = new JsonObject();
        json.addProperty("title", sendArticleEntry.title);
        json.addProperty("url", sendArticleEntry.id);
        json.addProperty("desc", sendArticleEntry.describe);
        json.addProperty("imgUrl", sendArticleEntry.thumb);
        json.addProperty("golink", sendArticleEntry.golink);
        json.addProperty("isvideo", sendArticleEntry.isvideo);
        json.addProperty("infoId", sendArticleEntry.id);
        String jsonStr = json.toString();
        Class<RecipeRequestApi> clazz = RecipeRequestApi.class;
        HttpClient.getInstance().create(clazz).sendDoctorArticleMsg(consultId, jsonStr, AppSession.doctor.doctorId).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<Boolean>() {

                    @Override
                    public void onNext(Boolean result) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                });


    }

    private void showActionMenu(View view) {
        menuPopup.showAsDropDown(view, spaceOffset, 0);
    }

    private void rejectInquire() {
        // Rejection uses inquireId with requestMode 2 and the appId taken from the last detail
        // load.
        ARouter.getInstance().build("/inquire/jujue")
                .withSerializable("ConsultId", inquireId)
                .withSerializable("requestMode", 2)
                .withSerializable("appId", appId)
                .navigation(this);
    }

    /**
     * Asks whether the patient has received a reply before ending. "1" opens the confirmation. "0"
     * tells the doctor the reply has not arrived yet. Any other result, including null, reports
     * that the patient already ended the consultation. A failed request is silent.
     */
    private void checkBeforeEnd() {
        GetHasChatByConsultId request = new GetHasChatByConsultId();
        request.inquireId = consultId <= 0 ? inquireId : consultId;
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onResult(String result) {
                if ("1".equals(result)) {
                    showEndInquireDialog();
                } else if ("0".equals(result)) {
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
        new CustomDialog.AlertDialogBuilder(this)
                .setMessage(Html.fromHtml(getString(R.string.ngr_recipe_inquire_dialog)))
                .setPositiveButton(getString(R.string.ngr_recipe_inquire_queding), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        endInquire();
                    }
                })
                .setNegativeButton(getString(R.string.ngr_recipe_inquire_quxiao), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Ends the consultation under consultId. On success it flags the refresh, notifies the detail
     * screen, and switches the input into supplementary-message mode: the mask is shown, then
     * showAdditionalMessageHint hides it again. It also clears the action bar, hides the header
     * and saves that choice, then reloads the detail.
     */
    private void endInquire() {

        LoadingDialog.show(this);
        EndInquireRequest requestModel = new EndInquireRequest();
        requestModel.inqrieId = consultId;
        RequestHelper.request(requestModel, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable object) {
                needRefresh = true;
                LoadingDialog.dismiss();
                EventBus.getDefault().post(new InquireDetailNeedRefresh());
                maskView.setVisibility(View.VISIBLE);
                showAdditionalMessageHint();
                mHintView.getActionBar().clearActions();
                topView.setVisibility(View.GONE);
                PrefsWriter.put(PrefKeys.PREFS_NAME, PrefKeys.KEY_SHOW_TOP_VIEW.concat(String.valueOf(consultId)), false);

                getActivity().hideSoftKeyBoard();
                chatFragment.mTextviewgotoaddrecipe.setVisibility(View.GONE);
                loadConsultDetail();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int result, String message) {
                LoadingDialog.dismiss();
                ToastUtil.show(message);
            }
        });
    }

    /**
     * Checks whether the consultation group is still enabled and sets the input, mask and action
     * bar to match. A null reply changes nothing. Both branches end in updateTopView, and the
     * failure callback does nothing.
     */
    private void refreshConsultStatus() {
        ConsultMessageService_checkConsultStatusRequset request = new ConsultMessageService_checkConsultStatusRequset();
        request.consultId = consultId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable object) {
                statusResponse = (ConsultMessageService_checkConsultStatusResponse) object;
                if (statusResponse == null) {
                    return;
                }
                // The group is disabled, so the chat is closed. The mask covers the input, the
                // recipe shortcut and action items go away, and the supplementary hint is offered
                // if no extra message was sent or started.
                if (!statusResponse.groupEnable) {
                    chatInactive = true;
                    maskView.setVisibility(View.VISIBLE);
                    chatFragment.mTextviewgotoaddrecipe.setVisibility(View.GONE);
                    if (mHintView.getActionBar().getActionCount() > 0) {
                        mHintView.getActionBar().clearActions();
                    }
                    if (!statusResponse.hasAdditionMessage && !addingMessage) {
                        // The condition is equivalent to "not a team consultation in group mode 1,
                        // or this doctor executes it". Only a non-executing member of a mode-1
                        // team misses the hint.
                        if (!detailResponse.consult.getTeams() || 1!=detailResponse.consult.getGroupMode()||(detailResponse.consult.getTeams()&&1==detailResponse.consult.getGroupMode()&&isExeDoctor)) {
                            showAdditionalMessageHint();
                        }


                    }
                } else {
                    // Items already exist, so one is added only after a successful video request.
                    // buildActionItem clears the bar before returning the rebuilt item.
                    if (mHintView.getActionBar().getActionCount() > 0) {

                        if (messageSent) {
                            hasChat = true;
                            mHintView.getActionBar().addAction(buildActionItem());

                        }
                    }else {
                        // With no items yet, a mode-1 team consultation gives the action item only
                        // to the executing doctor who has replied. Any other consultation always
                        // gets the item.
                        if (detailResponse != null && detailResponse.consult != null && detailResponse.consult.getTeams() && 1==detailResponse.consult.getGroupMode()) {
                            if (isExeDoctor) {
                                if (hasChat){
                                    mHintView.getActionBar().addAction(buildActionItem());
                                }else {
                                    if (mHintView.getActionBar().getActionCount() > 0) {
                                        mHintView.getActionBar().clearActions();
                                    }
                                }
                            }else {
                                if (mHintView.getActionBar().getActionCount() > 0) {
                                    mHintView.getActionBar().clearActions();
                                }
                            }
                        }else {
                            mHintView.getActionBar().addAction(buildActionItem());
                        }
                    }
                    chatInactive = false;
                    maskView.setVisibility(View.GONE);
                    refreshPlaceholder();
                    // The fragment reloads normally only when consultId still equals the launching
                    // inquiry or is 0.
                    if (consultId == inquireId || consultId == 0) {
                        chatFragment.forceLoadNormal();
                    }
                }
                updateTopView();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int i, String s) {

            }
        });
    }

    private void refreshPlaceholder() {

    }

    private void showAdditionalMessageHint() {

        // Any touch on the input marks the supplementary message as started. Returning false lets
        // the edit text still handle the touch for focus and the cursor.
        chatFragment.getInputMenu().getPrimaryMenu().getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                addingMessage = true;
                return false;
            }
        });
        maskView.setVisibility(View.GONE);
        ((TextView) chatFragment.getInputMenu().getPrimaryMenu().getEditText()).setHint("最后一次补充留言");
        // Status 10 also puts the refund notice into the header, which updateTopView then shows.
        if (detailResponse.consult.getConsultStatus()==10){
            ((TextView) topView.findViewById(R.id.tvHint)).setText("咨询已退回，咨询费用将全部退还给患者");
        }
    }

    /**
     * 获取咨询详情并刷新页面
     */
    private void loadConsultDetail() {
        // With consultId 0 the method returns before the loading dialog is shown.
        if (consultId == 0) {
            return;
        }
        // The dialog is dismissed on both success and failure. The detail is stored even if its
        // consult is null; the method then stops before anything reads consult.
        LoadingDialog.show(this);
        GetConsultDetailById request = new GetConsultDetailById();
        request.inquireId = consultId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable object) {
                LoadingDialog.dismiss();
                GetConsultDetailByIdResponse response = (GetConsultDetailByIdResponse) object;
                if (response == null) {
                    return;
                }
                detailResponse = response;
                if (detailResponse.consult == null) {
                    return;
                }
                if (detailResponse.newestConsultId > 0) {
                    // A newer consultation in the same conversation takes over, so later status,
                    // message and end requests address it.
                    consultId = detailResponse.newestConsultId;
                }
                isExeDoctor = (AppSession.doctorId.equals("" + detailResponse.consult.getExeDoctor()));
                // A requester urt of 0 shows the mask at once. The status check that follows may
                // hide it again.
                if (response.consult.requestMpiUrt == 0) {
                    maskView.setVisibility(View.VISIBLE);
                }
                chatFragment.mTextviewgotoaddrecipe.setVisibility(View.GONE);
                // Boolean.parseBoolean is true only for "true" in any letter case. Null or any
                // other text means no reply yet.
                hasChat = Boolean.parseBoolean(detailResponse.consult.hasChat);
                appId = detailResponse.consult.appId;
                expertFlag = detailResponse.consult.getExpert();
                // The agree action runs on every detail load, and its success starts the status
                // refresh.
                startAgreeConsult();
                TabUtils.replaceText(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), new String[]{"在线复诊详情"}, new String[]{Config.busCustomName.recipeConsultName + "详情"});
                initDetailViews();
                restoreTopView();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
            }
        });
    }

    private void restoreTopView() {
        // Keyed by inquireId, default true. The first detail load for an inquiry stores false and
        // leaves the detail expanded. Every later load, including reloads in the same session,
        // collapses it through hideTopview.
        if (PrefsWriter.getBoolean(PrefKeys.PREFS_NAME, "inquire" + inquireId, true)) {
            PrefsWriter.put(PrefKeys.PREFS_NAME, "inquire" + inquireId, false);
        } else {
            hideTopview();
        }
    }

    @Override
    public Fragment initRootFragment() {
        // Builds the chat fragment from the intent. getExtras returns a copy of the bundle, so the
        // keys added below do not change the intent. The stored detail for inquireId is attached
        // when present. Its timestamp is refreshed only if a consultation detail was already
        // loaded.
        chatFragment = new ChatFragment();
        conversationId = getIntent().getExtras().getString("userId");
        inquireId = getIntent().getIntExtra("inquireId", 0);
        Bundle args = getIntent().getExtras();
        Detail detial = MessageStore.getInquireDetail(inquireId);
        if (detailResponse != null) {
            detial.timestamp = DateUtils.toMillis(detailResponse.consult.getSessionStartTime());
            MessageStore.putInquire(detial);
        }
        if (detial != null) {
            args.putSerializable("msg_detail", detial);
        }
        // These override any launch values: business type "3", the conversation id, and inquireId
        // as the business id string.
        args.putString("bussType", "3");
        LogUtils.e("---" + args.getString("bussType"));
        args.putString("userId", conversationId);
        args.putString("bussID", inquireId + "");
        chatFragment.setArguments(args);
        chatFragment.setChatFragmentListener(this);
        chatFragment.setPhrasebookListener(this);//常用语回调
        chatFragment.setServicePackageListener(this); //服务包回调
        chatFragment.setmVideoRequestCallListener(this);
        chatFragment.setFormListCallListener(this);
        return chatFragment;
    }

    /**
     * 当前会话收到新的咨询单时切换到新的咨询
     * @param event
     */
    public void onEventMainThread(NewInquieMessageEvent event) {

        // Only a new inquiry in this conversation switches screens. Both ids take the new detail
        // id, and the intent extra is overwritten so later reads of the intent get it, before the
        // detail reloads.
        if (event.toChatuserName.equals(conversationId)) {
            consultId = event.mDetail.getId();
            inquireId = consultId;
            getIntent().putExtra("inquireId", consultId);
            loadConsultDetail();
        }
    }

    public void onEventMainThread(EMMessage message) {

        // Every EMMessage posted on EventBus is mirrored to the server with this consultation's
        // id.
        handleReceivedMessage(message);
    }

    public void onEventMainThread(ChatFragment.MessageEvent event) {
        LogUtils.e("12321434");
        // The fragment's MessageEvent counts as a reply. hasChat is set and the rebuilt action
        // item is added.
        hasChat = true;
        mHintView.getActionBar().addAction(buildActionItem());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static state that would otherwise outlive this screen. It also disconnects
        // the video library and drops pending handler messages, so no online-status result reaches
        // the destroyed activity.
        recommendingDoctor = false;
        EventBus.getDefault().unregister(this);
        if (needRefresh) {
            EventBus.getDefault().post(new InquireListNeedRefresh(1));
            if (ActivityNavigator.isOpen("InquireDetailActivty")) {
                EventBus.getDefault().post(new InquireDetailNeedRefresh());
            }
        }
        SessionInfo.sSessionInfo = null;
        XKVideoServLib.getInstance().disconnect();
        if (videoStatusHandler != null) {
            videoStatusHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Mirrors a chat message to the server. Image text uses type 2, doctor cards 100, other text
     * 1, and voice 3 with JSON of its secret, length and remote URL. Any other message type is
     * sent as type 1 with a null body. The uuid attribute ties this copy to the chat message.
     */
    public void handleReceivedMessage(EMMessage message) {
        int msgType = 1;
        String messagebody = null;
        //解析message中txt和voice消息类型
        if (message.getType() == EMMessage.Type.TXT) {
            if (MessageTxtImageUtils.isImage((EMTextMessageBody) message.getBody())) {//判断是否是图片消息.
                messagebody = ((EMTextMessageBody) message.getBody()).getMessage();
                msgType = 2;
            } else if (MessageTxtImageUtils.isDoctor((EMTextMessageBody) message.getBody())) {
                messagebody = ((EMTextMessageBody) message.getBody()).getMessage();
                msgType = 100;
            } else {
                messagebody = ((EMTextMessageBody) message.getBody()).getMessage();
            }
        } else if (message.getType() == EMMessage.Type.VOICE) {
            VoiceBean voiceBean=new VoiceBean();
            EMVoiceMessageBody voiceMessageBody= (EMVoiceMessageBody) message.getBody();
            Log.e("---voiceMessageBody",""+voiceMessageBody.toString());
            voiceBean.shareSecret=voiceMessageBody.getSecret();
            voiceBean.voiceSeconds=voiceMessageBody.getLength();
            voiceBean.fileUrl=voiceMessageBody.getRemoteUrl();
            messagebody =new Gson().toJson(voiceBean);
            msgType = 3;
        }

        final EMMessage m = message;
        ReceiveMessageFromDoctor body = new ReceiveMessageFromDoctor();
        body.uuid = message.getStringAttribute("uuid", "");
        body.inquireId = consultId;
        body.bussType = "2";
        body.msg = messagebody;
        body.msgType = msgType;

        RequestHelper.request(body, new RequestHelper.StringCallback() {
            @Override
            public void onResult(String result) {
                // Any reply clears the static retry flag and turns a message marked FAIL back to
                // SUCCESS, because the server copy now exists. A null result stops here.
                if (ChatFragment.onlyneedToServer) {
                    ChatFragment.onlyneedToServer = false;
                }
                if (m.status() == EMMessage.Status.FAIL) {
                    m.setStatus(EMMessage.Status.SUCCESS);
                }
                if (result == null) {
                    return;
                }

                // A "true" result before any reply marks the first reply. The lists will refresh
                // and the action item appears. Exceptions from the bar are dropped.
                if (Boolean.parseBoolean(result) && !hasChat) {
                    LogUtils.e("----hasChat");
                    needRefresh = true;
                    hasChat = true;
                    try {
                        mHintView.getActionBar().addAction(buildActionItem());
                    } catch (Exception e) {
                    }

                }
                // This was the final supplementary message. Input is closed and covered by the
                // finished hint, and the server is told its uuid. addingMessage is cleared only
                // when that succeeds, and error code 609 shows the server's message.
                if (addingMessage) {
                    chatFragment.getInputMenu().hideExtendMenuContainer();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    maskView.setVisibility(View.VISIBLE);
                    chatFragment.mTextviewgotoaddrecipe.setVisibility(View.GONE);
                    finishHint.setVisibility(View.VISIBLE);
                    addMessageLayout.setVisibility(View.GONE);
                    ConsultMessage_updateAdditionalMessStatusRequset request = new ConsultMessage_updateAdditionalMessStatusRequset();
                    request.uuid = message.getStringAttribute("uuid", "");
                    request.inquireId = consultId;
                    RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
                        @Override
                        public void onSuccess(Serializable object) {
                            addingMessage = false;
                        }
                    }, new RequestHelper.ObjectFailCallback() {
                        @Override
                        public void onFail(int i, String s) {
                            if (i == 609) {
                                ToastUtil.show(s, Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {

                // A failed mirror sets the static retry flag and marks the chat message FAIL.
                ChatFragment.onlyneedToServer = true;
                m.setStatus(EMMessage.Status.FAIL);

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        //保证只有一个聊天页面
        if (intent.getBooleanExtra("ngr_flag_clear_top", false)) {
            return;
        }
        String username = intent.getStringExtra("userId");
        // Keeps one chat screen. The same conversation passes through, while another conversation
        // finishes this activity and starts the new intent.
        if (conversationId.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        chatFragment.onBackPressed();
    }

    /**
     * Sets each outgoing message's attributes before it is sent. A fresh uuid is stored before the
     * text mirror below, so the server copy and the chat message share it. Voice messages are not
     * mirrored here.
     */
    @Override
    public void onSetMessageAttributes(EMMessage message) {
        Doctor doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        setAttributeIfNotNull(message, "busId", "" + consultId);
        setAttributeIfNotNull(message, "busType", "3");
        setAttributeIfNotNull(message, "avatar", doctor.getPhoto() == null ? "" : String.valueOf(doctor.getPhoto()));
        setAttributeIfNotNull(message, "gender", doctor.getGender());
        setAttributeIfNotNull(message, "name", doctor.getName());
        setAttributeIfNotNull(message, "uuid", UUID.randomUUID().toString());
        // The expert attribute is set as an int and only when expertFlag is 1, since
        // setAttributeIfNotNull takes strings.
        if (expertFlag == 1) {
            message.setAttribute("expert", expertFlag);
        }
        if (message.getType() == EMMessage.Type.VOICE) {
            setAttributeIfNotNull(message, "voiceSeconds", "" + ((EMVoiceMessageBody) message.getBody()).getLength());
        }
        // This groupName from the last message is overwritten below whenever a detail is loaded.
        if (!TextUtils.isEmpty(groupName)) {
            setAttributeIfNotNull(message, "groupName", groupName);
        }
        try {
            //推送标题
            StringWriter writer = new StringWriter();
            // The push extension is a JSON object holding only the notifier's ticker text, stored
            // as the em_apns_ext string.
            JsonGenerator generator = JsonParse.getInstance().getJsonFactory().createGenerator(writer);
            generator.writeStartObject();
            generator.writeStringField("em_push_title", EaseUI.getInstance().getNotifier().getTickerNotifyText(message));
            generator.writeEndObject();
            generator.close();
            setAttributeIfNotNull(message, "em_apns_ext", writer.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (message.getType() == EMMessage.Type.TXT) {
            handleReceivedMessage(message);
        }
        // Without a loaded detail, the message keeps the groupName taken from the last message.
        // Otherwise it gets appId, openId and a group name built from the requesting patient's
        // name plus a string resource.
        if (detailResponse == null) {
            return;
        }
        setAttributeIfNotNull(message, "appId", detailResponse.consult.appId);
        setAttributeIfNotNull(message, "openId", detailResponse.consult.openId);
        setAttributeIfNotNull(message, "groupName",
                detailResponse.requestPatient.getPatientName() + getString(R.string.ngr_recipe_emr_dezixianxufang));
    }

    public static void setAttributeIfNotNull(EMMessage message, String key, String value) {
        // Only null is skipped; an empty string is still stored as an attribute.
        if (value == null) {
            return;
        }
        message.setAttribute(key, value);
    }

    @Override
    public void onEnterToChatDetails() {
    }

    @Override
    public void onAvatarClick(String username) {
        // Only avatars whose username contains "patient" open the patient profile.
        if (username.contains("patient")) {
            PatientAvatarLoader.startPatientInfo(this, detailResponse.patient.getMpiId(), false);
        }
    }

    /**
     * Returns true when the click is handled here and false otherwise. Follow-up, questionnaire
     * and assessment cards navigate but still return false, as does an article whose infoId fails
     * to parse.
     */
    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        if (MessageTxtImageUtils.isDetailMessage(message)) {
            try {
                // A missing busId falls back to "0", which opens the detail for id 0. A
                // non-numeric value is dropped.
                openInquireDetail(Integer.valueOf(message.getStringAttribute("busId", "0")));
            } catch (NumberFormatException e) {
                //ignore
            }
            return true;
        } else if (MessageTxtImageUtils.isDocorCard(message)) {
            try {
                Uri uri = MessageTxtImageUtils.getUri(message);
                Doctor doctor = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), Doctor.class);
                if (doctor != null) {
                    int doctorForId = doctor.doctorId;
                    // Team cards open the group detail with the relation button, and individual
                    // doctors open the introduction page.
                    if (doctor.getTeams()) {
                        //专家组
                        ARouter.getInstance().build("/user/groupdetail")
                                .withInt("doctorId", doctorForId)
                                .withBoolean("mHasRelationButton", true).navigation(ChatActivityForEprescribing.this);
                    } else {
                        //普通医生
                        ARouter.getInstance().build("/user/doctorintroduce")
                                .withInt("doctorId", doctorForId)
                                .navigation(ChatActivityForEprescribing.this);
                    }
                }
            } catch (NumberFormatException e) {
                //ignore
                e.printStackTrace();
            }
            return true;
        } else if (MessageTxtImageUtils.isMedicine(message)) {
            Uri uri = MessageTxtImageUtils.getUri(message);
            DrugList drugList = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), DrugList.class);
            MedicineDetailActivity.start(this, drugList, false);
            return true;
        } else if (MessageTxtImageUtils.isMindGift(message)) {
            try {
                Uri uri = MessageTxtImageUtils.getUri(message);
                MindGift mindGift = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), MindGift.class);
                ARouter.getInstance().build("/main/mindgiftdialog").withSerializable("busid", mindGift.mindGiftId)
                        .withSerializable("type", 0).navigation(getActivity());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return true;
        } else if (MessageTxtImageUtils.isServicePackage(message)) {
            // The service package is read from the message's "custom" extension, not from its text
            // URI.
            Servicepack servicepack = JsonUtils.fromJson(message.ext().get("custom").toString(), Servicepack.class);
            ARouter.getInstance().build("/servicepack/detail").withString("servicepackId", servicepack.servicePackId)
                    .withInt("doctorId", Integer.parseInt(AppSession.doctorId)).navigation();
            return true;
        } else if (MessageTxtImageUtils.isInquireArticle(message)) {
            Map<String, Object> data = JsonMapUtils.toMap((String) message.ext().get("custom"));
            try {
                String infoId = data.get("infoId").toString();
                ARouter.getInstance().build("/article/articleDetaile").withSerializable("articleId", Integer.valueOf(infoId)).withSerializable("bottomType", BottomType.None).navigation(getActivity());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;

        } else if (MessageTxtImageUtils.isFollowupForm(message) || MessageTxtImageUtils.isQuestionaire(message)) {
            //随访
            handleAssessMessage(message);
            return false;
        } else if (MessageTxtImageUtils.isAssess(message)) {
            //评估
            handleAssessMessage(message);
            return false;
        }
        return false;
    }

    @Override
    public void onAvatarLongClick(String username) {

    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {
        LogUtils.e("--onMessageBubbleLongClick");
        // Only plain text and consultation-detail messages can be copied. Other URI messages get
        // no dialog.
        if (message.getType() == EMMessage.Type.TXT && (!MessageTxtImageUtils.isUriMessage(message) ||
                MessageTxtImageUtils.isDetailMessage(message))) {

            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
            View view = View.inflate(this, R.layout.ngr_recipe_dialog_copy, null);
            Button btnCopy = (Button) view.findViewById(R.id.btnCopy);
            btnCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //noinspection deprecation
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    //noinspection deprecation
                    if (!MessageTxtImageUtils.isUriMessage(message)) {
                        cm.setText(((EMTextMessageBody) message.getBody()).getMessage());
                    } else {
                        Uri uri = MessageTxtImageUtils.getUri(message);
                        Detail detail = (Detail) JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), Detail.class);
                        cm.setText(detail.getDesc());
                    }
                    copyDialog.dismiss();
                }
            });
            builder.setView(view).create();
            copyDialog = builder.show();
        }
    }

    /**
     * An empty assessHisId opens the unfinished-form page with the card's url and returns true.
     * Otherwise the server is asked whether that record was deleted: "true" opens the empty page
     * with the title, and any other reply opens the form with url, title, patient and id. A JSON
     * read failure leaves the id empty and still queries. Callers ignore the result.
     */
    private boolean handleAssessMessage(EMMessage message) {
        final String json = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
        final Patient patient = detailResponse.patient;
        String assessHisId = "";
        try {
            if (StringUtils.isEmpty(JsonParse.getInstance().jsonMapper().readTree(json).path("assessHisId").asText())) {

                String url = JsonParse.getInstance().jsonMapper().readTree(json).path("url").asText();
                ARouter.getInstance().build("/patient/webViewFormNotFinish")
                        .withSerializable("url", url)
                        .withSerializable("title", "")
                        .withSerializable("patient", patient).navigation(getActivity());
                return true;
            } else {
                assessHisId = JsonParse.getInstance().jsonMapper().readTree(json).path("assessHisId").asText();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance().create(RecipeRequestApi.class).queryDeleted(AppSession.doctorId, assessHisId).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {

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

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });


        return false;
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return null;
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        // Stores the static session info before any item is handled. onDestroy clears it.
        SessionInfo.sSessionInfo = new SessionInfo(conversationId, 2, inquireId);
        // 扩展菜单项 id
        if (itemId == 4) {
            dispatchAction("预约");
            return true;
        } else if (itemId == 5) {
            dispatchAction("开处方");
            return true;
        }else if (itemId == 8){
            dispatchAction("推荐医生");
            return true;
        } else if (itemId == 11) {
            dispatchAction("转诊");
            return true;
        } else if (itemId == 12) {
            dispatchAction("检查");
            return true;
        }
        return false;
    }


    /**
     * 患者无身份证号时 dialog 提示
     */
    public static boolean checkPatientCertificate(Patient patient, final Activity activity, final String actionString) {
        // A valid result lets through only the action that its lookup dispatched again.
        if (certificateValid) {
            certificateValid = false;
            return true;
        }
        PatientService_GetPatientByMpiId requset = new PatientService_GetPatientByMpiId();
        requset.mpiid = patient.getMpiId();
        LoadingDialog.show(activity);
        RequestHelper.request(requset, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable object) {
                final Patient patient = (Patient) object;
                if (StringUtils.isEmpty(patient.certificate) && !"开处方".equals(actionString)) {
                    String msg = String.format(activity.getResources().getString(R.string.ngr_recipe_hint_dialog_patient_noidcard_chat), actionString);
                    CustomDialog.showConfirm(activity, msg, null);
                    certificateValid = false;
                } else {
                    certificateValid = true;
                    certificate = patient.certificate;
                }
                LoadingDialog.dismiss();
                if (certificateValid) {
                    ((ChatActivityForEprescribing) activity).dispatchAction(actionString);
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int result, String message) {
                LoadingDialog.dismiss();
            }
        });
        return certificateValid;
    }

    @Override
    public ArrayList<ChatFragment.ExtendItem> getExtendItems() {
        // The order of items here is the order the fragment receives them. Appointment is left out
        // on the zlys flavor, and video is added only if its flag is already set.
        ArrayList<ChatFragment.ExtendItem> list = new ArrayList<>();
        list.add(ChatFragment.ExtendItem.TakePic);
        list.add(ChatFragment.ExtendItem.Picture);
        list.add(ChatFragment.ExtendItem.Phrasebook);
        list.add(ChatFragment.ExtendItem.DoctorCard);
        if (!AppKey.isZlys()) {
            list.add(ChatFragment.ExtendItem.Appoint);
        }
        list.add(ChatFragment.ExtendItem.Transfer);
        list.add(ChatFragment.ExtendItem.Inspect);
        list.add(ChatFragment.ExtendItem.Recipe);
        list.add(ChatFragment.ExtendItem.SERVICEPACKAGE);

        if (videoCallEnabled) {
            list.add(ChatFragment.ExtendItem.ITEMTCENTVIDEO);
        }
        return list;
    }

    @Override
    public void hideTopview() throws NullPointerException {
        // Does nothing until initDetailViews has bound the views after a detail load.
        if (detailLayout == null) {
            return;
        }
        detailLayout.setVisibility(View.GONE);
        expandIcon.setImageResource(R.drawable.arrowdown);
        detailExpanded = false;

    }

    @Override
    public void goToPhrasebook() {
        Intent intent = new Intent(this, PhrasebookActivity.class);
        // The phrasebook opens for business type 3, and the chosen phrase comes back in
        // onActivityResult.
        intent.putExtra("bussType", Integer.valueOf("3"));
        startActivityForResult(intent, ChatFragment.REQUEST_CODE_PHRASEBOOK);
    }

    @Override
    public void gotoFormList() {
        Patient patient = detailResponse.patient;
        // The form list gets the uuid of the conversation's last message, which ties the sent form
        // to that message.
        EMMessage lastMsg = EaseUI.getConversation(conversationId).getLastMessage();
        String uuid = lastMsg.getStringAttribute("uuid", "");
        ARouter.getInstance().build("/patient/writeformlist")
                .withSerializable("mPatientName", patient.getPatientName())
                .withSerializable("canSendToPatient", true)
                .withSerializable("mobile", patient.getMobile())
                .withSerializable("mpiId", patient.getMpiId())
                .withSerializable("uuid", uuid)
                .navigation(getActivity());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ChatFragment.REQUEST_CODE_PHRASEBOOK) {
            if (data == null) {
                return;
            }
            String phrase = data.getStringExtra("phrase");
            // A non-empty phrase is handed to the input menu, while a cancelled result with no
            // data is ignored.
            if (!StringUtils.isEmpty(phrase)) {
                chatFragment.getInputMenu().getPrimaryMenu().onPhraseSelected(phrase);
            }
        }
    }

    /**
     * Sends the agree action with the consultation, the doctor id parsed from the session, and the
     * consultation's department and organ. Success records an analytics event and refreshes the
     * status. A failure is ignored.
     */
    public void startAgreeConsult() {
        AgreeConsultAction action = new AgreeConsultAction(this, consultId,
                Integer.parseInt(AppSession.doctorId), detailResponse.consult.getConsultDepart(), detailResponse.consult.getConsultOrgan());
        action.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                Analytics.onEvent(ChatActivityForEprescribing.this, "NRD_Consult_agree");
                refreshConsultStatus();
            }
        });
        action.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorCode, String errorMsg) {
            }
        });
        action.execute();
    }

    /**
     * 发送服务包
     *
     * @param servicepackages
     */
    public void onEventMainThread(ArrayList<Servicepack> servicepackages) {
        // Same follow-up-screen guard as the other send events. Only the package ids are sent, and
        // the result and any error are ignored.
        if (ActivityNavigator.isOpen("ChatFollowUpActivity")) {
            return;
        }
        List<String> servicesIds = new ArrayList<>();
        for (Servicepack servicepack : servicepackages) {
            servicesIds.add(servicepack.servicepackId);
        }
        HttpClient.getInstance().create(EaseUIService.class).sendServicePackage(consultId, servicesIds, AppSession.doctorId).
                compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).
                subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean booleanResponseEntity) {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

    }

    private void requestTeamStatus() {
        HttpClient.getInstance().create(ConsultRpcApi.class).getVideoConsultButtonShowFlag(inquireId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        // Only a true result is stored, so once enabled the video item stays on
                        // for this screen.
                        if (result) {
                            videoCallEnabled = result;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Turns online-status results into the next video step on the main thread. The weak reference
     * lets pending messages end quietly if the activity is gone.
     */
    static class VideoStatusHandler extends Handler {
        private WeakReference<ChatActivityForEprescribing> activityRef;

        public VideoStatusHandler(ChatActivityForEprescribing activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            final ChatActivityForEprescribing act = activityRef.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                // Message 1000 follows a token found by patient id. Status "0" opens a room. Any
                // other status retries with the urt device lookup, whose query comes back as 1001.
                // Message 1001 either opens a room or reports the peer as unavailable.
                case 1000:
                    if ("0".equals((String) msg.obj)) {
                        act.startTencentRoom();
                    } else {
                        act.fetchDeviceToken();
                    }
                    break;
                case 1001:
                    if ("0".equals((String) msg.obj)) {
                        act.startTencentRoom();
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
     * Sends a device call request to the peer token and opens the apply screen right away. On
     * acceptance, room info is sent only while that apply screen is still open, and the screen is
     * then closed. Refusal and unsupported replies are shown through runOnUiThread.
     */
    private void requestXikangVideo(String roomId, String userId, String userName) {
        XKVideoServLib.getInstance().requestVideo(SignConstants.signKey, userId, peerDeviceToken, userName, new XKVideoServLib.VideoCallResponseListener() {

            @Override
            public void accept(String appId) {
                if (ActivityNavigator.isOpened(VideoApplyTxActivity.class)) {
                    sendVideoInfoToPatient(roomId, userId);
                    ActivityNavigator.finishActivity(VideoApplyTxActivity.class);
                }
            }

            @Override
            public void refuse(String appId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "对方拒绝", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void unsupported(String appId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "对方不支持此厂商", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        ARouter.getInstance().build("/videochat/apply_tx")
                .navigation(getActivity());
    }

    /**
     * Runs only after the app id and secret settings are loaded. It registers the incoming-call
     * and video-start listeners and gets this device's token; an empty token stops with a toast.
     * It then logs in with an MD5 signature of key, client type "2", token and salt, and saves the
     * token to the server.
     */
    private void initXikangVideo() {
        XKVideoServLib.getInstance().initWithAppId(this, SignConstants.signKey);
        XKVideoServLib.getInstance().setVideoCallListener(new XKVideoServLib.VideoCallListener() {
            @Override
            public void onCall(VideoCallRequest message) {
                ARouter.getInstance().build("/videochat/incoming_jss")
                        .withString("appId", message.getAppId())
                        .withString("deviceToken", message.getDeviceToken())
                        .withString("brand", message.getBrand())
                        .withString("targetDeviceToken", message.getTargetDeviceToken())
                        .withString("message", message.getMessage())
                        .navigation(getActivity());
            }
        });

        XKVideoServLib.getInstance().setVideoStartListener(new XKVideoServLib.VideoStartListener() {
            @Override
            public void onStart(VideoInfoBean videoInfo) {
                VideoChatLauncher launcher = new VideoChatLauncher(ChatActivityForEprescribing.this);
                launcher.launchVideoChat(videoInfo);
            }
        });
        deviceToken = XKVideoServLib.getInstance().getDeviceToken(this, SignConstants.signKey);
        if (TextUtils.isEmpty(deviceToken)) {
            Toast.makeText(this, "抱歉，出现了一些小问题，请重新进入聊天页面", Toast.LENGTH_SHORT).show();
            return;
        }
        // Client type "2" here matches the client type used for the device in queryOnlineStatus.
        String sign = Md5Signer.md5Concat(SignConstants.signKey, "2", deviceToken, SignConstants.signSalt);
        XKVideoServLib.getInstance().loginWithSign(this, sign);
        saveVideoDevice();
    }

    /**
     * Two independent signature requests run here. The doctor's signature opens the room screen
     * with roomId parsed as an int. The patient's signature is sent to the peer device as JSON
     * with roomId kept as text. Each one reports its own failure.
     */
    private void sendVideoInfoToPatient(String roomId, String userId) {
        HttpClient.getInstance().create(ConsultRpcApi.class).userIdSgin(AppSession.doctor.loginId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<UseridSignBean>() {
                    @Override
                    public void onNext(UseridSignBean r) {
                        ARouter.getInstance().build("/videochat/xikang")
                                .withInt("roomId", Integer.valueOf(roomId))
                                .withString("userId", AppSession.doctor.loginId)
                                .withInt("sdkAppId", Integer.parseInt(r.appId))
                                .withInt("consultId", consultId)
                                .withString("userSig", r.userSig)
                                .withString("privateMapKey", "")
                                .navigation(getActivity());
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show("进入房间失败", 1000);
                    }
                });
        HttpClient.getInstance().create(ConsultRpcApi.class).userIdSgin(detailResponse.patient.getMpiId())
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<UseridSignBean>() {
                    @Override
                    public void onNext(UseridSignBean r) {
                        JsonObject json = new JsonObject();
                        json.addProperty("sdkAppId", Integer.parseInt(r.appId));
                        json.addProperty("userId", detailResponse.patient.getMpiId());
                        json.addProperty("userSig", r.userSig);
                        json.addProperty("roomId", roomId);
                        json.addProperty("privateMapKey", "");
                        XKVideoServLib.getInstance().sendVideoInfo(SignConstants.signKey, peerDeviceToken, userId, json);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show("进入房间失败", 1000);
                    }
                });
    }

    private void startLygVideo() {
        LoadingDialog.show(getActivity());
        // Looks up the patient's device token by mpi id and the doctor's organ. Success enters
        // call mode and queries online status. Failure falls back to the urt device lookup.
        String universalId = detailResponse.consult.getRequestMpi();
        HttpClient.getInstance().create(ConsultRpcApi.class).getPatientTokenByMpiIds(universalId, AppSession.doctor.getOrgan().intValue())
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<TxvideoTokenBean>() {
                    @Override
                    public void onNext(TxvideoTokenBean result) {
                        LoadingDialog.dismiss();
                        peerDeviceToken = result.deviceToken;
                        isCallMode = true;
                        queryOnlineStatus();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        fetchDeviceToken();
                    }
                });
    }

    public void onEventMainThread(TxVideoEvent event) {
        // Only a non-null stream URL marks the stream active and saves it under the "ChatActivity"
        // prefs file.
        if (event.videourl != null) {
            txStreamActive = true;
            txStreamPending = false;
            PrefsWriter.put("ChatActivity", "txVideoStreamId", event.videourl);
        }

    }

    private void startTencentRoom() {
        LoadingDialog.show(getActivity());
        // Registers a room for this consultation with the action "add" and the current link type,
        // and keeps roomId for sendVideoEndpoint. "tencentLink" joins the room directly, while
        // "lygLink" sends a device call request carrying the new room id.
        HttpClient.getInstance().create(ConsultRpcApi.class).roomIdIns(String.valueOf(consultId), "add", videoLinkType)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<RoomModel>() {
                    @Override
                    public void onNext(RoomModel result) {
                        LoadingDialog.dismiss();
                        roomId = result.roomId;
                        if ("tencentLink".equals(videoLinkType)) {
                            startTrtcRoom(result);
                        } else if ("lygLink".equals(videoLinkType)) {
                            requestXikangVideo(result.roomId, "tencent", AppSession.doctor.getName());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(e.getMessage());

                    }
                });
    }

    private void startTrtcRoom(final RoomModel room) {
        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(ConsultRpcApi.class).userIdSgin(AppSession.doctor.loginId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<UseridSignBean>() {
                    @Override
                    public void onNext(UseridSignBean r) {
                        LoadingDialog.dismiss();
                        // A missing appId gives sdkAppId 0. The endpoint message is sent only once
                        // the room screen has been reached.
                        int appId = r.appId != null ? Integer.parseInt(r.appId) : 0;
                        ARouter.getInstance().build("/videochat/trtc_main")
                                .withInt("roomId", Integer.valueOf(room.roomId))
                                .withString("userId", AppSession.doctor.loginId)
                                .withBoolean("customVideoCapture", false)
                                .withString("videoFile", "")
                                .withInt("sdkAppId", appId)
                                .withString("userSig", r.userSig)
                                .withString("orderId", room.orderId)
                                .withString("thirdAppVideoConsult", videoLinkType)
                                .withString("patientUserId", detailResponse.patient.getLoginId()).navigation(getActivity(), new NavCallback() {
                            @Override
                            public void onArrival(Postcard postcard) {
                                sendVideoEndpoint();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        ToastUtil.show("接听失败", 1000);
                    }
                });
    }

    private void sendVideoEndpoint() {
        // Both the doctor and sender ids are the doctor's login id. orderId here is the
        // consultation id, while the room screen got the room's own orderId.
        RequestTxBean.Endpoint endpoint = new RequestTxBean.Endpoint();
        endpoint.doctorUserId = AppSession.doctor.loginId;
        endpoint.sender = AppSession.doctor.loginId;
        endpoint.patientUserId = detailResponse.patient.getLoginId();
        endpoint.orderId = String.valueOf(consultId);
        endpoint.thirdAppVideoConsult = videoLinkType;
        endpoint.roomId = roomId;
        endpoint.doctorName = AppSession.doctor.getName();
        VideoChatManager.getInstance().session.send(endpoint);


    }

    /**
     * Queries a single peer device and uses only the first result; an empty reply is ignored. The
     * status string rides as the message object, and isCallMode picks the message code.
     */
    private void queryOnlineStatus() {

        ArrayList<DeviceBean> list = new ArrayList<>();
        DeviceBean b = new DeviceBean();
        b.setAppId(SignConstants.signKey);
        b.setClientType(2);
        b.setDeviceToken(peerDeviceToken);
        list.add(b);
        XKVideoServLib.getInstance().getOnlineStatusList(SignConstants.signKey, list, new XKVideoServLib.OnlineStatusListener() {
            @Override
            public void onReturn(List<DeviceBean> result) {
                if (CollectionUtils.isNotEmpty(result)) {
                    DeviceBean b = result.get(0);
                    Message msg = new Message();
                    if (isCallMode) {
                        msg.what = 1000;
                    } else {
                        msg.what = 1001;
                    }
                    msg.obj = b.getStatus();
                    videoStatusHandler.sendMessage(msg);
                }
            }
        });

    }

    private void saveVideoDevice() {
        SaveJssDeviceBean request = new SaveJssDeviceBean();
        request.urt = String.valueOf(AppSession.doctor.getUrt());
        request.deviceId = deviceToken;
        // Registers this device's token for the doctor's urt. The reply and any error are ignored.
        HttpClient.getInstance().create(ConsultRpcApi.class).saveJssDevice(request)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String result) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    private void fetchDeviceToken() {
        LoadingDialog.show(getActivity());
        // Finds the peer device through the requester's urt, so when isCallMode is false the
        // handler sends the follow-up result as message 1001.
        HttpClient.getInstance().create(ConsultRpcApi.class).getDeviceIdByUrt(String.valueOf(detailResponse.consult.requestMpiUrt))
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String result) {
                        LoadingDialog.dismiss();
                        peerDeviceToken = result;
                        isCallMode = false;
                        queryOnlineStatus();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(e.getMessage());
                    }
                });
    }

    /**
     * Both configuration requests read the doctor's organ, so this screen's video behaviour
     * follows organ settings.
     */
    private void loadVideoCallFlag() {
        HttpClient.getInstance().create(ConsultRpcApi.class).getConfiguration(AppSession.doctor.organ.intValue(), "thirdAppVideoCallOrAnswer")
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String result) {
                        videoMode = result;
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(e.getMessage());
                    }
                });
    }

    private void loadVideoLinkType() {
        HttpClient.getInstance().create(ConsultRpcApi.class).getConfiguration(AppSession.doctor.organ.intValue(), "thirdAppVideoConsult")
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String result) {
                        videoLinkType = result;
                        // Only "lygLink" starts the chain that loads the app id, then the secret,
                        // then initialises the device video library.
                        if ("lygLink".equals(videoLinkType)) {
                            loadVideoAppId();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(e.getMessage());
                    }
                });
    }

    private void loadVideoAppId() {
        HttpClient.getInstance().create(ConsultRpcApi.class).getConfiguration(AppSession.doctor.organ.intValue(), "JSVideoAppId")
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String result) {
                        // The static sign key and salt are replaced for the whole process, and the
                        // device library is initialised only after both have arrived.
                        SignConstants.signKey = result;
                        loadVideoAppSecret();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    private void loadVideoAppSecret() {
        HttpClient.getInstance().create(ConsultRpcApi.class).getConfiguration(AppSession.doctor.organ.intValue(), "JSVideoAppSecret")
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String result) {
                        SignConstants.signSalt = result;
                        initXikangVideo();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    //上传日志回调
    public static class LogUploadCallback extends RequestCallBack<String> {

        @Override
        public void onSuccess(ResponseInfo<String> stringResponseInfo) {
            ToastUtil.show("上传成功", Toast.LENGTH_SHORT);
            LogUtils.e("---" + stringResponseInfo.result);

        }

        @Override
        public void onFailure(HttpException e, String s) {

            ToastUtil.show("上传失败", Toast.LENGTH_SHORT);

        }
    }


}
