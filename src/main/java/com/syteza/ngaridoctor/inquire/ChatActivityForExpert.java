/*
 * Runs the doctor's side of an expert-interpretation group chat on a Hyphenate conversation. It
 * builds a ChatFragment from the intent's session id and consult id, loads the consult detail, and
 * keeps the mask, input hint, action-bar button and patient header in step with the consult status
 * fetched from the server. Outgoing messages are stamped with consult attributes and relayed to
 * the server, and a failed relay marks the message as failed. Extend-menu actions pass through an
 * asynchronous patient certificate check that re-runs the action once the record arrives. State
 * lives in fields such as inquireId, consultDetail, hasChat and additionalMessageSent, and
 * initRootFragment must set sessionId and initialInquireId before onCreate opens the conversation.
 */
package com.syteza.ngaridoctor.inquire;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.WatermarkDrawable;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.popup.ActionPopupWindow;
import com.android.sys.component.hintview.ActionbarFrameLayout.ActionItem;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.JsonMapUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.TabUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.action.AgreeConsultAction;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.AppointSourceListener;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.InquireChatRefresh;
import com.syteza.ngaridoctor.event.InquireDetailNeedRefresh;
import com.syteza.ngaridoctor.event.InquireListNeedRefresh;
import com.syteza.ngaridoctor.event.NewInquieMessageEvent;
import com.syteza.ngaridoctor.event.SendFollowupEvent;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.request.ConsultMessageService_checkConsultStatusRequset;
import com.syteza.ngaridoctor.http.request.ConsultMessage_updateAdditionalMessStatusRequset;
import com.syteza.ngaridoctor.http.request.EndInquireRequest;
import com.syteza.ngaridoctor.http.request.GetConsultDetailById;
import com.syteza.ngaridoctor.http.request.GetHasChatByConsultId;
import com.syteza.ngaridoctor.http.request.PatientService_GetPatientByMpiId;
import com.syteza.ngaridoctor.http.response.ConsultMessageService_checkConsultStatusResponse;
import com.syteza.ngaridoctor.http.response.GetConsultDetailByIdResponse;
import com.syteza.ngaridoctor.inquire.http.ConsultApi;
import com.syteza.ngaridoctor.http.request.ReceiveMessageFromDoctor;
import com.syteza.ngaridoctor.inquire.selectDoctor.SelectdoctorForInquire;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.moduleservice.BaseRecipeService;
import com.syteza.ngaridoctor.publicmodule.ChatGuideHelper;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.ExamNavPopWindow;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.utils.JsonParse;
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
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Screen registered under the router path "/inquire/expertchat". It implements the ChatFragment
 * callbacks, so the fragment asks this activity for message attributes, extend items and click
 * handling, and the activity answers using the consult detail it has loaded.
 */
@Route(path = "/inquire/expertchat")
public class ChatActivityForExpert extends SysFragmentActivity implements ChatFragment.ChatFragmentHelper, ChatFragment.FormListCallListener, ChatFragment.PhrasebookListener, ChatFragment.ServicePackageListener {
    /**
     * One-shot pass flag. The response callback of checkPatientCertificate sets it to true, and
     * the next call to checkPatientCertificate consumes it by returning true and resetting it to
     * false.
     */
    private static boolean certificateValid;
    /**
     * Certificate from the last patient record that passed the check. handleAction and
     * sendDoctorCard copy it into consultDetail.patient before routing, so the target screens
     * receive it.
     */
    private static String patientCertificate;
    /**
     * Set in onCreate only after the login check passes, and cleared in onDestroy.
     */
    public static ChatActivityForExpert instance;//存放没有关闭的ChatActivity;
    /**
     * True from the moment "推荐医生" is chosen until sendDoctorCard handles the actionType 8
     * selection or the screen is destroyed.
     */
    public static boolean doctorCardPending;
    private ImageView expandArrow;
    private TextView nameText;
    private TextView typeText;
    private TextView contentText;
    private ImageView headImage;
    private TextView leftButton;
    private TextView rightButton;
    private RecyclerView recyclerView;
    private TagFlowLayout tagLayout;
    private PopupWindow morePopup;
    private ActionItem actionItem;
    private Dialog copyDialog;
    /**
     * Hyphenate group conversation id taken from the "userId" extra in initRootFragment.
     * onNewIntent compares against it to decide whether a new intent belongs to this chat.
     */
    String sessionId;
    int meetClinicId;
    private ViewGroup topViewGroup;
    /**
     * Consult id that every request on this screen uses. It starts from the intent, can be
     * replaced by the busId of the last message or by newestConsultId from the detail, and falls
     * back to initialInquireId when it would be 0.
     */
    private int inquireId;
    /**
     * True when the logged-in doctor id equals the consult's exeDoctor. In team consults with
     * group mode 1, it decides who gets the action button and the last-message hint.
     */
    private boolean isExecutingDoctor;
    /**
     * App id copied from the loaded consult and passed on to the refuse screen.
     */
    private String appId;
    private Dialog doctorCardDialog;
    /**
     * The three log fields are filled just before the upload thread starts. writeLogLine reads the
     * directory and file name, and uploadChatLog sends the File that the last writeLogLine call
     * assigned.
     */
    private String logDirectory;
    private String logFileName;
    private File logFile;
    /**
     * Consult id as delivered by the intent or by a NewInquieMessageEvent. It is the fallback for
     * inquireId and the id used for the refuse screen and the SessionInfo.
     */
    private int initialInquireId;
    /**
     * Overlay inflated at the bottom of the hint view. Making it visible blocks the input area
     * after the consult ends or while the group is disabled.
     */
    private View maskView;

    /**
     * Static entry point. An empty userId starts nothing. The "bussType" of "2" put here reaches
     * only the intent, because initRootFragment overwrites it with "7" in the fragment arguments.
     * For example, start(ctx, "g123", 45) opens group chat g123 for consult 45.
     */
    public static void start(Context context, String userId, int inquireId) {
        LogUtils.e("环信 ================" + userId);
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // chat with expertAsk
        Intent intent = new Intent(context, ChatActivityForExpert.class);
        intent.putExtra("userId", userId);
        intent.putExtra("chatType", 2);//group
        intent.putExtra("bussType", "2");
        intent.putExtra("inquireId", inquireId);
        context.startActivity(intent);
    }

    /**
     * Dispatches the views registered in setClickableItems. The four action buttons share
     * handleAction with the extend menu.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_close) {
            // Stores false under the per-consult key, so refreshTopVisibility no longer shows the
            // top view through its first branch for this inquireId.
            topViewGroup.setVisibility(View.GONE);
            PrefsWriter.put(PrefKeys.PREFS_NAME, PrefKeys.INQUIRE_KEY_PREFIX.concat(String.valueOf(inquireId)), false);
        } else if (i == R.id.tv_chat_appoint) {
            handleAction("预约");

        } else if (i == R.id.tv_chat_examination) {
            handleAction("检查");

        } else if (i == R.id.tv_recipe) {
            handleAction("开处方");

        } else if (i == R.id.tv_chat_transfert) {
            handleAction("转诊");
        } else if (i == R.id.btnAddMessage) {
            // Toggles the soft keyboard and sets additionalMessageSent, so the next relayed
            // message is treated as the additional message and its uuid is reported to the server.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            additionalMessageSent = true;
            maskView.setVisibility(View.GONE);
        }
    }

    /**
     * Routes one action by name, and does nothing until consultDetail has loaded. "推荐医生" skips the
     * certificate check. Every other name calls checkPatientCertificate, which normally answers
     * false on the first call while its request runs; the response then calls handleAction again,
     * and this time the consumed flag lets it through. "开处方" reaches the prescription service
     * whether the check passes or not.
     */
    private void handleAction(String action) {
        if (consultDetail != null) {
            if (action.equals("推荐医生")) {
                // The patient name is kept in preferences because the doctor-card dialog in
                // sendDoctorCard reads it back as its title. The picker started with 4 reports its
                // choice through DoctorSelectListener.
                doctorCardPending = true;
                if (consultDetail.patient != null) {
                    PrefsWriter.put("DoctorCardDialog", PrefKeys.DOCTOR_CARD_KEY, consultDetail.patient.getPatientName());
                }
                actionType = 8;
                SelectdoctorForInquire.start(this, 4);
            } else if (checkPatientCertificate(consultDetail.patient, getActivity(), action)) {
                if (!action.equals("开处方")) {
                    // This runs only after a passed check, so the certificate fetched by that
                    // check travels with the patient to the transfer, appointment or exam screens.
                    consultDetail.patient.certificate = patientCertificate;
                    if (action.equals("转诊")) {
                        // actionType 1 makes the doctor chosen on the select screen come back into
                        // sendDoctorCard's transfer branch.
                        actionType = 1;
                        // The popup offers two paths: pick a doctor on "/select/main" with
                        // KEY_DATA_INTEGER 1, or open the transfer application with transferType 2
                        // and the patient.
                        final ActionPopupWindow popup = new ActionPopupWindow(getActivity(), 2);
                        popup.setFirstListener(new InternalClickListener() {
                            @Override
                            public void onClickInternal(View v) {
                                popup.dismiss();
                                ARouter.getInstance().build("/select/main")
                                        .withSerializable("KEY_DATA_INTEGER", 1)
                                        .navigation(getActivity());
                            }
                        });
                        popup.setSecondListener(new InternalClickListener() {
                            @Override
                            public void onClickInternal(View v) {
                                popup.dismiss();
                                ARouter.getInstance().build("/transfer/transferapplication")
                                        .withInt("transferType", 2)
                                        .withSerializable("patient", consultDetail.patient)
                                        .navigation(getActivity());
                            }
                        });
                        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        popup.showAtLocation((View) getActivity().findViewById(R.id.fragment_container),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        // Closes the chat's extend menu while the transfer popup is shown at the
                        // bottom of the fragment container.
                        chatFragment.getInputMenu().hideExtendMenuContainer();
                    } else if (action.equals("预约")) {
                        // actionType 0 makes the chosen doctor come back into sendDoctorCard,
                        // which opens the appointment-source screen.
                        actionType = 0;
                        ARouter.getInstance().build("/select/main")
                                .withSerializable("KEY_DATA_INTEGER", 4)
                                .navigation(getActivity());
                    } else if (action.equals("检查")) {
                        // Asks whether the patient is a returning patient before the exam order.
                        // "是" opens ExamNavPopWindow for the patient, and "否" only shows a notice
                        // that ends in an empty confirm callback.
                        CustomDialog.AlertDialogBuilder alterDialog = new CustomDialog.AlertDialogBuilder(this);
                        String message = "<b>请确认患者是否为复诊患者？</b><br/><br/><font color='#FF0000'>非复诊患者不能开检验检查单，开单前请确认患者为复诊患者，且咨询过程中需要有对应复诊凭证。</font>";
                        alterDialog.setMessage(Html.fromHtml(message));
                        String strYes = "<font color='#3F51B5'>是</font>";
                        String strNo = "<font color='#818181'>否</font>";
                        alterDialog.setPositiveButton(Html.fromHtml(strYes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                ExamNavPopWindow
                                        .newInstance()
                                        .setPatient(consultDetail.patient)
                                        .checkPermissionAndShow();
                                arg0.dismiss();

                            }
                        })
                                .setNegativeButton(Html.fromHtml(strNo), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                        CustomDialog.showConfirm(ChatActivityForExpert.this, "非复诊患者无法开检验检查单", new ConfirmListener() {
                                            @Override
                                            public void confirminterface() {
                                                return;
                                            }
                                        });

                                    }
                                }).create().show();

                    }
                } else {
                    //处方
                    BaseRecipeService baseRecipeService = ARouter.getInstance().navigation(BaseRecipeService.class);
                    if (baseRecipeService != null) {
                        baseRecipeService.goToRecipe(getActivity(), consultDetail, 2, false, "", 1, consultDetail.consult.getConsultId());
                    }
                }
            } else if (action.equals("开处方")) {
                //处方
                BaseRecipeService baseRecipeService = ARouter.getInstance().navigation(BaseRecipeService.class);
                if (baseRecipeService != null) {
                    baseRecipeService.goToRecipe(getActivity(), consultDetail, 2, false, "", 1, consultDetail.consult.getConsultId());
                }
            }
        }
    }

    /**
     * Called for each AppointSourceListener event subscribed in onCreate. It passes this class's
     * name under "clearTopAcitivity" along with the source event and the loaded patient, so
     * consultDetail must already be set.
     */
    public void startAppoint(AppointSourceEvent sourceEvent) {

        ARouter.getInstance().build("/appoint/appointsubmit")
                .withString("clearTopAcitivity", ChatActivityForExpert.class.getName())
                .withSerializable("KEY_DATA_SERIALIZABLE", sourceEvent)
                .withSerializable("patient", consultDetail.patient)
                .navigation(this);
    }

    /**
     * greenrobot EventBus delivers onEventMainThread handlers on the main thread. A
     * synchronization event from the fragment hides the keyboard and re-reads the consult status.
     */
    public void onEventMainThread(ChatFragment.synchronization needSynchronization) {
        getActivity().hideSoftKeyBoard();
        checkConsultStatus();
    }

    public void onEventMainThread(InquireChatRefresh refresh) {
        checkConsultStatus();
    }

    /**
     * Opens the detail screen for the given consult with its buttons hidden. It is used when a
     * detail message bubble is tapped.
     */
    private void openInquireDetail(int inquireId) {
        Intent intent = new Intent(this, InquireDetailActivity.class);
        intent.putExtra("ConsultId", inquireId);
        intent.putExtra("needButtonHide", true);
        startActivity(intent);
    }

    /**
     * Whether the doctor has already replied. It picks "•••" (more menu) over "拒绝" (refuse) in
     * getActionItem, comes from consult.hasChat, and turns true when the server accepts a relayed
     * message.
     */
    private boolean hasChat = false;
    private ConstraintLayout detailLayout;
    /**
     * Starts true, so refreshTopVisibility cannot show the top view through its preference branch
     * until checkConsultStatus reports the group as enabled.
     */
    private boolean groupDisabled = true;

    /**
     * Uptimes of the last three taps on the action bar, oldest first, used to detect a triple tap.
     */
    private long[] clickTimes = new long[3];
    /**
     * Mirrors whether the patient detail panel is shown. The arrow toggle and hideTopview keep it
     * in step with the view.
     */
    private boolean detailExpanded = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A user who is not logged in stops here, so instance is not set, no EventBus registration
        // happens and no detail is loaded.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        setContentViewWithHintActionBar(R.layout.ngr_inquire_activity_fragment_container);
        meetClinicId = getIntent().getIntExtra("mMeetClinicId", 0);
        instance = this;
        mHintView.getActionBar().setTitle("专家解读");
        // The final true asks Hyphenate to create the conversation when it does not exist yet, so
        // conversation is usable below. sessionId must already have been set by initRootFragment.
        conversation = EMClient.getInstance().chatManager().getConversation(sessionId,
                EMConversation.EMConversationType.GroupChat, true);
        EMMessage lastMessage = conversation.getLastMessage();
        // The busId of the last message wins over the intent's id. For example, busId "812" gives
        // 812. A missing busId gives "0", which is reset to initialInquireId. A non-numeric busId
        // keeps initialInquireId through the empty catch.
        inquireId = initialInquireId;
        if (lastMessage != null) {
            groupName = lastMessage.getStringAttribute("groupName", "");
            try {
                inquireId = Integer.valueOf(lastMessage.getStringAttribute("busId", "0"));
            } catch (Exception e) {
            }

        }
        if (inquireId == 0) {
            inquireId = initialInquireId;
        }
        LogUtils.e("sessionId :" + sessionId);
        // Loads asynchronously, so consultDetail stays null for a while and the handlers that use
        // it check it or run only after it arrives.
        loadConsultDetail();

        // The mask is added to the hint view pinned to the bottom and starts hidden. Its
        // add-message layout and finish hint are kept for sendInquireMessage, which switches them
        // after an additional message.
        maskView = LayoutInflater.from(this).inflate(R.layout.ease_layout_inquire_maskview, mHintView, false);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) maskView.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        maskView.setLayoutParams(layoutParams);
        mHintView.addView(maskView);

        addMessageLayout = (RelativeLayout) maskView.findViewById(R.id.rlAddMessage);
        finishHintText = (TextView) maskView.findViewById(R.id.tvFinshHint);

        maskView.setVisibility(View.GONE);
        // The same AppKey.isZlys test removes Appoint from getExtendItems, so both entry points to
        // appointments disappear together.
        if (AppKey.isZlys()) {
            findViewById(R.id.tv_chat_appoint).setVisibility(View.GONE);
        }
        setClickableItems(new int[]{R.id.tv_chat_appoint, R.id.tv_chat_examination, R.id.tv_chat_transfert
                , R.id.iv_close, R.id.tv_recipe, R.id.btnAddMessage});
        EventBus.getDefault().register(this);
        mHintView.getActionBar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shifts the three tap times left and appends now. The dialog opens when the
                // oldest tap is within 500 ms: taps at 1000, 1200 and 1400 give 1000 >= 1400 -
                // 500, so it opens. The initial zeros fail the test once uptime exceeds 500 ms.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                //实现数组的移位，左移
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                //三次点击间隔在500毫秒内
                if (clickTimes[0] >= (SystemClock.uptimeMillis() - 500)) {
                    new CustomDialog.AlertDialogBuilder(ChatActivityForExpert.this).setMessage("是否上传日志").setPositiveButton("确定", new Dialog.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sets the directory and file name before the thread starts, because
                            // writeLogLine reads these fields. Consult 812 writes to "812log.txt"
                            // under the export directory's ChatLog folder.
                            logDirectory = AppBootstrap.getInstance().getExportDir() + "/ChatLog/";
                            logFileName = inquireId + "log.txt";
                            ToastHolder.ToastUtil.show("开始上传，请稍后", Toast.LENGTH_SHORT);
                            // The file writing and upload run off the main thread. Any exception
                            // is swallowed, so a failure before the request leaves no toast beyond
                            // "开始上传".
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
                    }).setNegativeButton("取消", new Dialog.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
                }
            }

        });
        // Both subscriptions end at DESTROY. Doctor choices go to sendDoctorCard, and appointment
        // sources go to startAppoint.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, doctor -> sendDoctorCard(doctor), bindUntilEvent(ActivityEvent.DESTROY));
        AppEventBus.getInstance().subscribe(AppointSourceListener.class, event -> startAppoint(event), bindUntilEvent(ActivityEvent.DESTROY));
        // Covers the screen with a watermark drawable built from the logged-in doctor's name.
        List<String> examDoctorNamelist = new ArrayList<>();
        examDoctorNamelist.add(AppSession.doctor.name);
        View mWaterMarkView = findViewById(R.id.view_watermark);
        mWaterMarkView.setVisibility(View.VISIBLE);
        mWaterMarkView.setBackground(new WatermarkDrawable(this, examDoctorNamelist //
                , -30, 13));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, gained or lost, and leaves it to ChatGuideHelper to decide
        // whether a guide appears.
        ChatGuideHelper.showChatGuide(this);
    }

    /**
     * Fills the patient header from consultDetail, so it may run only after a detail load
     * succeeds. It also sets detailLayout, which hideTopview needs before it can act.
     */
    private void initDetailViews() {
        expandArrow = (ImageView) findViewById(R.id.ivShouqi);
        detailLayout = (ConstraintLayout) findViewById(R.id.clDetail);
        nameText = (TextView) findViewById(R.id.tvName);
        contentText = (TextView) findViewById(R.id.tv_Content);
        typeText = (TextView) findViewById(R.id.tvType);
        headImage = (ImageView) findViewById(R.id.ivHead);
        leftButton = (TextView) findViewById(R.id.btnLeft);
        rightButton = (TextView) findViewById(R.id.btnRight);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        tagLayout = (TagFlowLayout) findViewById(R.id.tagFlowLayout);
        topViewGroup = (ViewGroup) findViewById(R.id.viewTop);
        expandArrow.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                // Collapses or expands the detail panel and swaps the arrow, then flips
                // detailExpanded so the next tap reverses it.
                if (detailExpanded) {
                    detailLayout.setVisibility(View.GONE);
                    expandArrow.setImageResource(R.drawable.arrowdown);
                } else {
                    detailLayout.setVisibility(View.VISIBLE);
                    expandArrow.setImageResource(R.drawable.arrowup);
                }
                detailExpanded = !detailExpanded;
            }
        });

        nameText.setText(consultDetail.patient.getPatientName());
        // Builds a line such as "男 42岁 " plus the patient type: sex "1" reads 男 and anything else
        // reads 女, and the age comes from a yyyy-MM-dd birthday. An unparsable birthday or a null
        // sex throws, leaving typeText unchanged.
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String date = DateUtils.calculateAge(df.parse(consultDetail.patient.getBirthday()));
            typeText.setText((consultDetail.patient.getPatientSex().equals("1") ? "男 " : "女 ") + date + "岁 " + consultDetail.patient.getPatientTypeString());
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shows label tags when present, and otherwise removes tag views left from an earlier
        // detail load.
        if (CollectionUtils.isNotEmpty(consultDetail.patient.getLabelNames())) {
            PublicTagHelper.showStringTags(tagLayout, consultDetail.patient.getLabelNames());
        } else {
            tagLayout.removeAllViews();
        }
        contentText.setText("病情摘要：" + consultDetail.consult.getLeaveMess());
        // Swaps the text "咨询" inside the top view for the configured consult name, then hides the
        // top view until refreshTopVisibility decides otherwise.
        TabUtils.replaceText(topViewGroup, new String[]{"咨询"}, new String[]{Config.busCustomName.consultName});
        topViewGroup.setVisibility(View.GONE);
        PatientAvatarLoader.loadPatientAvatarCorner(this, consultDetail.patient, headImage);
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatientAvatarLoader.startPatientInfo(ChatActivityForExpert.this, consultDetail.patient.getMpiId());
            }
        });
        leftButton.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                // Opens the consult detail with isInquireTo false and requestMode 0. The right
                // button opens the patient's medical records instead.
                ARouter.getInstance().build("/inquire/detail")
                        .withSerializable("ConsultId", consultDetail.consult.getConsultId())
                        .withSerializable("isInquireTo", Boolean.valueOf(false))
                        .withSerializable("requestMode", Integer.valueOf(0))
                        .navigation(ChatActivityForExpert.this);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/emr/main")
                        .withSerializable("patient", consultDetail.patient)
                        .navigation(ChatActivityForExpert.this);
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // Horizontal thumbnail list over the consult's other documents. Each image URL is pushHost
        // + docContent + the image size suffix + the token parameter, with the same drawable used
        // as placeholder and error image.
        final BaseRecyclerViewAdapter<Otherdoc> adapter = new BaseRecyclerViewAdapter<Otherdoc>(consultDetail.cdrOtherdocs, R.layout.ease_item_image) {
            @Override
            public ArrayList<Integer> bindDataToView(VH vh, int position, Otherdoc data) {
                ImageView ivImage = (ImageView) vh.getView(R.id.image);
                Glide.with((Context) ChatActivityForExpert.this.mContext).load(Config.pushHost + data.docContent + SysImageSizeConfig.Image + AppUtils.getTokenParam(data.docContentToken, true))
                        .placeholder(R.drawable.ngr_easeui_zxdxq).error(R.drawable.ngr_easeui_zxdxq).into(ivImage);
                return null;
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Otherdoc>() {
            @Override
            public void onItemClick(View view, int position, Otherdoc data) {
                openPhotoViewer(view, position, data);
            }

            // Opens the large-picture viewer at the tapped index, passing the whole document list
            // and the condition summary.
            protected void openPhotoViewer(View view, int position, Otherdoc data) {
                ARouter.getInstance().build("/emr/viewbigpic")
                        .withInt("initIndex", position)
                        .withString("patientCondition", consultDetail.consult.getLeaveMess())
                        .withSerializable("docList", consultDetail.cdrOtherdocs)
                        .navigation(getActivity());
            }
        });

        recyclerView.setAdapter(adapter);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key finishes the screen, and the event still goes to super afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles a doctor chosen on another screen, branching on the actionType left by handleAction;
     * the field's default 0 leads to the appointment branch. The stored certificate is copied
     * first, so all branches send it. A null doctor returns only in branch 8; the other branches
     * pass it on as it is.
     */
    private void sendDoctorCard(final Doctor doctor) {
        if (!StringUtils.isEmpty(patientCertificate)) {
            consultDetail.patient.certificate = patientCertificate;
        }
        if (actionType == 0) {
            ARouter.getInstance().build("/select/appointsource")
                    .withSerializable("patient", consultDetail.patient)
                    .withSerializable("KEY_DATA_SERIALIZABLE", doctor)
                    .withSerializable("KEY_DATA_INTEGER", 4)
                    .navigation(getActivity());

        } else if (actionType == 1) {
            ARouter.getInstance().build("/transfer/choosetransferdate")
                    .withSerializable("patient", consultDetail.patient)
                    .withSerializable("doctor", doctor)
                    .withString("clearTopClassName", ChatActivityForExpert.class.getName())
                    .navigation(this);
        } else if (actionType == 8) {
            doctorCardPending = false;
            if (doctor == null) return;
            // The dialog is built on the current foreground activity, because the doctor picker
            // may still be on top when this event arrives.
            CustomDialog.AlertDialogBuilder alterDialog = new CustomDialog.AlertDialogBuilder(ActivityNavigator.getCurrentActivity());
            View view = View.inflate(ActivityNavigator.getCurrentActivity(), R.layout.ngr_inquire_item_dialog_doctor, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_photo);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_department_hospital);
            TextView bagerView = (TextView) view.findViewById(R.id.view_bager);
            bagerView.setVisibility(View.GONE);
            DoctorUiHelper.loadDoctorAvatar(doctor, iv);
            tvName.setText(doctor.name + "  " + doctor.proTitleText);
            tvTitle.setText(doctor.organProfessionText + "  " + doctor.organText);
            final String patientName = PrefsWriter.get("DoctorCardDialog", PrefKeys.DOCTOR_CARD_KEY, "");
            alterDialog.setTitle("推荐给" + patientName);
            alterDialog.setView(view).setNegativeButton("取消", new Dialog.OnClickListener() {//添加取消

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("发送", new Dialog.OnClickListener() {//添加发送

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Copies only the fields a card needs, plus the patient name shown in the
                    // title. The Gson JSON string is posted on EventBus, and every open instance
                    // of this class is then finished through ActivityNavigator.
                    Doctor cardDoctor = new Doctor();
                    cardDoctor.setDoctorId(doctor.doctorId);
                    cardDoctor.name = doctor.name;
                    cardDoctor.setPhoto(doctor.getPhoto());
                    cardDoctor.setGender(doctor.getGender());
                    cardDoctor.setOrganText(doctor.getOrganText());
                    cardDoctor.organProfessionText = doctor.organProfessionText;
                    cardDoctor.setProTitleText(doctor.proTitleText);
                    cardDoctor.setTeams(doctor.getTeams());
                    cardDoctor.patientName = patientName;
                    Gson gson = new Gson();
                    String json = gson.toJson(cardDoctor);
                    LogUtils.e("---" + json);
                    EventBus.getDefault().post(json);
                    ActivityNavigator.finishActivity(ChatActivityForExpert.class);
                    dialog.dismiss();
                }
            });
            doctorCardDialog = alterDialog.create();
            doctorCardDialog.show();
        }
    }

    /**
     * Hyphenate conversation opened in onCreate. The log upload reads all its messages.
     */
    private EMConversation conversation;

    /**
     * Writes one line per message, its toString plus the formatted message time, then posts the
     * file to the upload URL as a multipart body with doctor and consult ids. Lines are appended
     * to any existing file of the same name, which is not truncated first.
     */
    private void uploadChatLog() {
        List<EMMessage> emMessages = conversation.getAllMessages();
        for (EMMessage emMessage : emMessages) {
            writeLogLine(emMessage.toString() + " ," + "message time:" + DateUtils.formatTime(emMessage.getMsgTime()));
        }
        UploadCallback uploadCallback = new UploadCallback();
        RequestParams params = new RequestParams();
        params.addBodyParameter("catalog", "other-doc");
        params.addBodyParameter("uploadType", "chatLog");
        params.addBodyParameter("mode", "0");
        params.addBodyParameter("file", logFile);
        params.addBodyParameter("doctorId", AppSession.doctorId);
        params.addBodyParameter("consultId", "" + inquireId);
        // The xUtils HttpUtils constructor takes a timeout in milliseconds, so 180000 is three
        // minutes. The access token goes in the X-Access-Token header.
        HttpUtils utils = new HttpUtils(180000);
        params.addHeader("X-Access-Token", AppSession.accessToken);
        utils.send(HttpRequest.HttpMethod.POST, Config.uploadUrl, params, uploadCallback);
    }


    /**
     * Appends one CRLF-terminated line. The file is opened in "rwd" mode, seeked to its end and
     * written with the platform default charset. Any failure is only logged, and that line is
     * lost. logFile is reassigned on each call, and uploadChatLog uploads it.
     */
    public void writeLogLine(String line) {

        String mFilePath;
        createLogFile(logDirectory, logFileName);
        mFilePath = logDirectory + logFileName;
        String strContent = line + "\r\n";
        try {
            logFile = new File(mFilePath);
            if (!logFile.exists()) {
                Log.d("TestFile", "Create the file:" + mFilePath);
                // createLogFile uses mkdir, which creates only the last folder. If the export
                // directory's parents are missing, that creation fails and this mkdirs call
                // creates the full path.
                logFile.getParentFile().mkdirs();
                logFile.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(logFile, "rwd");
            raf.seek(logFile.length());
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }


    /**
     * Returns the File even when creation fails, because exceptions are only printed. writeLogLine
     * ignores the return value and checks existence itself.
     */
    public File createLogFile(String path, String fileName) {

        ensureDirectory(path);
        File file = null;
        try {
            file = new File(path + fileName);
            if (!file.exists())
                file.createNewFile();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void ensureDirectory(String path) {
        try {
            File file = new File(path);
            // mkdir creates one level only and fails quietly when the parent is missing.
            // writeLogLine covers that case with mkdirs.
            if (!file.exists())
                file.mkdir();
        } catch (Exception e) {
            Log.i("error:", "" + e);
        }

    }

    /**
     * Reports the upload outcome with a toast. The success response body is also logged.
     */
    public static class UploadCallback extends RequestCallBack<String> {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            ToastHolder.ToastUtil.show("上传成功", Toast.LENGTH_SHORT);
            LogUtils.e("---" + responseInfo.result);
        }

        @Override
        public void onFailure(HttpException error, String arg1) {
            ToastHolder.ToastUtil.show("上传失败", Toast.LENGTH_SHORT);
        }

    }

    @Override
    public void goServicePackage() {
        // Opens the service-package selection list without waiting for a result.
        ARouter.getInstance().build("/servicepack/selectlist").navigation();
    }

    @Override
    public void gotoFormList() {

        // Takes the uuid of the conversation's last message, so the form list can tie what it
        // sends to that message.
        Patient patient = consultDetail.patient;
        EMMessage lastMessage = EaseUI.getConversation(sessionId).getLastMessage();
        String uuid = lastMessage.getStringAttribute("uuid", "");

        ARouter.getInstance().build("/patient/writeformlist")
                .withSerializable("mPatientName", patient.getPatientName())
                .withSerializable("canSendToPatient", Boolean.valueOf(true))
                .withSerializable("mobile", patient.getMobile())
                .withSerializable("mpiId", patient.getMpiId())
                .withSerializable("uuid", uuid)
                .navigation(getActivity());
    }

    /**
     * Needs checkStatusResponse and consultDetail, so it is called only from a checkConsultStatus
     * success. The top view shows when the per-consult preference (default true) is set and the
     * group is enabled, or when status is 10 and there is no additional message. After iv_close
     * stores false, status 10 with no additional message still shows it.
     */
    private void refreshTopVisibility() {

        if ((PrefsWriter.get(PrefKeys.PREFS_NAME, PrefKeys.INQUIRE_KEY_PREFIX.concat(String.valueOf(inquireId)), true) && !groupDisabled)) {
            topViewGroup.setVisibility(View.VISIBLE);
        } else if (consultDetail.consult.getConsultStatus() == 10 && !checkStatusResponse.hasAdditionMessage) {
            topViewGroup.setVisibility(View.VISIBLE);
        } else {
            topViewGroup.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the action-bar button: "•••" opens the more popup once the doctor has replied, and
     * "拒绝" opens the refuse screen otherwise. A rebuild clears the action bar first so the
     * caller's addAction leaves one button. The blue text colour is set only on first creation.
     */
    private ActionItem getActionItem() {

        if (actionItem == null) {
            if (hasChat) {
                actionItem = new ActionItem("•••") {
                    @Override
                    public void performAction(View view) {
                        showMorePopup();
                    }
                };
            } else {
                actionItem = new ActionItem("拒绝") {
                    @Override
                    public void performAction(View view) {
                        openRefuse();
                    }
                };
            }

            if (actionItem == null) {
                actionItem = new ActionItem("   ") {
                    @Override
                    public void performAction(View view) {

                    }
                };
            }
            actionItem.textColor = getColorBase(R.color.textColorBlue);
        } else {
            mHintView.getActionBar().clearActions();
            if (hasChat) {
                actionItem = new ActionItem("•••") {
                    @Override
                    public void performAction(View view) {
                        showMorePopup();
                    }
                };
            } else {
                actionItem = new ActionItem("拒绝") {
                    @Override
                    public void performAction(View view) {
                        openRefuse();
                    }
                };
            }

        }

        return actionItem;
    }

    /**
     * Popup with two entries: one starts the finish flow through checkHasChat, and the other opens
     * "/recipe/backchat" for the consult. Width is 130 dp, anchored top-right 50 px in and 60 dp
     * down. The empty ColorDrawable background lets outside taps dismiss it.
     */
    private void showMorePopup() {

        View popView = View.inflate(getActivity(), R.layout.ngr_inquire_view_chat_pop, null);
        TextView tvWancheng = (TextView) popView.findViewById(R.id.tvWancheng);
        TextView tvJujue = (TextView) popView.findViewById(R.id.tvJujue);
        tvWancheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopup.dismiss();
                checkHasChat();
            }
        });
        tvJujue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopup.dismiss();
                ARouter.getInstance().build("/recipe/backchat")
                        .withSerializable("inquireId", consultDetail.consult.getConsultId())
                        .navigation(ChatActivityForExpert.this);
            }
        });
        morePopup = new PopupWindow(popView, DensityUtils.dp2px(130.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        morePopup.setOutsideTouchable(true);
        morePopup.setBackgroundDrawable(new ColorDrawable());
        morePopup.setFocusable(true);
        View root = this.getWindow().getDecorView();
        View parent = root.findViewById(R.id.fragment_container);

        morePopup.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, 50, DensityUtils.dp2px(60.0F));

    }

    /**
     * Layout inside the mask that holds the add-message button. It is hidden once an additional
     * message has been relayed.
     */
    private RelativeLayout addMessageLayout;
    private TextView finishHintText;
    /**
     * True after the doctor touches the input in the last-message state or presses btnAddMessage.
     * The next successful relay reports its uuid, and only a successful report resets the flag.
     */
    private boolean additionalMessageSent;

    private void openRefuse() {
        // Uses initialInquireId rather than the possibly updated inquireId, with requestMode 2 and
        // the consult's appId.
        Intent intent = new Intent(this, JujueActivity.class);
        intent.putExtra("ConsultId", initialInquireId);
        intent.putExtra("requestMode", 2);
        intent.putExtra("appId", appId);
        startActivity(intent);

    }

    /**
     * 检验是否可以完成
     */
    private void checkHasChat() {
        // Asks the server whether the patient has received a reply, using initialInquireId when
        // inquireId is not positive. "1" opens the end confirmation, "0" asks the doctor to retry
        // later, and any other answer reports the consult as already ended. A failed request is
        // ignored silently.
        GetHasChatByConsultId requset = new GetHasChatByConsultId();
        requset.inquireId = inquireId <= 0 ? initialInquireId : inquireId;
        RequestHelper.request(requset, new RequestHelper.StringCallback() {
            @Override
            public void onResult(String result) {
                if ("1".equals(result)) {
                    showEndConfirm();
                } else if ("0".equals(result)) {
                    ToastHolder.ToastUtil.show("抱歉，患者尚未收到您的答复，请稍后重试");
                } else {
                    ToastHolder.ToastUtil.show("患者已结束该咨询单");
                }
                chatFragment.getInputMenu().hideExtendMenuContainer();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
            }
        });
    }

    private void showEndConfirm() {
        // The confirmation text comes from an HTML string resource. Only "确定" calls endInquire.
        new CustomDialog.AlertDialogBuilder(ChatActivityForExpert.this)
                .setMessage(Html.fromHtml(getString(R.string.ngr_inquire_dialog)))
                .setPositiveButton("确定", new Dialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endInquire();

                    }
                })
                .setNegativeButton("取消", new Dialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).create().show();
    }

    /**
     * Ends the consult on the server. On success it refreshes the detail, hides the top view and
     * clears the action button. The mask is shown, but setupInputHint then hides it again and sets
     * the input's last-message hint. The top-view preference is set to false. On failure it shows
     * the server message.
     */
    private void endInquire() {
        LoadingDialog.show(this);
        EndInquireRequest endRequest = new EndInquireRequest();
        endRequest.inqrieId = inquireId;
        RequestHelper.request(endRequest, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                LoadingDialog.dismiss();
                EventBus.getDefault().post(new InquireDetailNeedRefresh());
                maskView.setVisibility(View.VISIBLE);
                topViewGroup.setVisibility(View.GONE);
                setupInputHint();
                mHintView.getActionBar().clearActions();
                PrefsWriter.put(PrefKeys.PREFS_NAME, PrefKeys.INQUIRE_KEY_PREFIX.concat(String.valueOf(inquireId)), false);
                getActivity().hideSoftKeyBoard();


            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                LoadingDialog.dismiss();
                ToastHolder.ToastUtil.show(msg);
            }
        });

    }

    /**
     * Last consult-status response, null until the first successful checkConsultStatus.
     * refreshTopVisibility reads it.
     */
    private ConsultMessageService_checkConsultStatusResponse checkStatusResponse;

    /**
     * Applies the server's status to the screen. When the group is disabled, it shows the mask,
     * removes actions and, unless an additional message exists or was sent, opens the last-message
     * input. When enabled, it hides the mask and adds the action button if none is present. Either
     * way it ends with refreshTopVisibility.
     */
    private void checkConsultStatus() {
        ConsultMessageService_checkConsultStatusRequset requset = new ConsultMessageService_checkConsultStatusRequset();
        requset.consultId = inquireId;
        RequestHelper.request(requset, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                checkStatusResponse = (ConsultMessageService_checkConsultStatusResponse) serializable;
                if (!checkStatusResponse.groupEnable) {//是否可以会话
                    groupDisabled = true;
                    maskView.setVisibility(View.VISIBLE);
                    if (mHintView.getActionBar().getActionCount() > 0) {
                        mHintView.getActionBar().clearActions();
                    }
                    if (!checkStatusResponse.hasAdditionMessage && !additionalMessageSent) {
                        // The condition reduces to "not a team consult in group mode 1, or the
                        // executing doctor". For example, teams true, mode 1 and not the executing
                        // doctor leaves the mask in place with no hint.
                        if (!consultDetail.consult.getTeams() || 1 != consultDetail.consult.getGroupMode()
                                || (consultDetail.consult.getTeams() && 1== consultDetail.consult.getGroupMode()&&isExecutingDoctor)) {
                            setupInputHint();
                        }
                    }

                } else {
                    if (mHintView.getActionBar().getActionCount() <= 0) {
                        // Non-team consults, or teams outside mode 1, get the button. In team mode
                        // 1, only the executing doctor gets it, and only after replying.
                        if (!consultDetail.consult.getTeams() || 1 != consultDetail.consult.getGroupMode()) {
                            mHintView.getActionBar().addAction(getActionItem());
                        } else if (isExecutingDoctor) {
                            if (hasChat) {
                                mHintView.getActionBar().addAction(getActionItem());
                            } else if (mHintView.getActionBar().getActionCount() > 0) {
                                mHintView.getActionBar().clearActions();
                            }
                        } else {
                            if (mHintView.getActionBar().getActionCount() > 0) {
                                mHintView.getActionBar().clearActions();
                            }
                        }
                    }
                    groupDisabled = false;
                    maskView.setVisibility(View.GONE);
                    // The fragment is forced to reload normally only while the screen still uses
                    // the consult id it was opened with, or has none.
                    if (inquireId == initialInquireId || inquireId == 0) {
                        chatFragment.forceLoadNormal();
                    }
                }
                refreshTopVisibility();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
            }
        });
    }

    private void setupInputHint() {
        // Any touch on the input marks the next relayed message as the additional message.
        // Returning false lets the edit text still handle the touch.
        chatFragment.getInputMenu().getPrimaryMenu().getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                additionalMessageSent = true;
                return false;
            }
        });
        maskView.setVisibility(View.GONE);
        chatFragment.getInputMenu().getPrimaryMenu().getEditText().setHint("最后一次补充留言");
        // For status 10, the top view's hint reports that the consult was returned and fully
        // refunded.
        if (consultDetail.consult.getConsultStatus() == 10) {
            TextView tvHint = (TextView) topViewGroup.findViewById(R.id.tvHint);
            tvHint.setText("咨询已退回，咨询费用将全部退还给患者");
        }

    }

    /**
     * Does nothing when inquireId is 0, so a chat opened without an id and without a busId never
     * gets a detail. The response is stored before its consult is checked, and a null consult
     * stops the work after storing. A newestConsultId above 0 replaces inquireId for every later
     * request.
     */
    private void loadConsultDetail() {
        if (inquireId == 0) {
            return;
        }
        LoadingDialog.show(this);
        GetConsultDetailById request = new GetConsultDetailById();
        request.inquireId = inquireId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                LoadingDialog.dismiss();
                GetConsultDetailByIdResponse result = (GetConsultDetailByIdResponse) serializable;
                if (result == null) {
                    return;
                }
                consultDetail = result;
                if (consultDetail.consult == null) {
                    return;
                } else {
                    if (consultDetail.newestConsultId > 0) {
                        inquireId = consultDetail.newestConsultId;
                    }
                }
                //是否是执行医生
                isExecutingDoctor = AppSession.doctorId.equals("" + consultDetail.consult.getExeDoctor());
                // A requestMpiUrt of 0 shows the mask straight away, before the status check
                // decides again.
                if (result.consult.requestMpiUrt == 0) {
                    maskView.setVisibility(View.VISIBLE);
                }
                if (consultDetail != null) {
                    // Status 0 is agreed first, and agreeConsult's success then runs
                    // checkConsultStatus. Any other status is checked directly, so exactly one
                    // path reaches the status check.
                    if (consultDetail.consult.getConsultStatus() != 0) {
                        checkConsultStatus();
                    }
                }
                if (consultDetail.consult.getConsultStatus() == 0) {
                    agreeConsult();
                }


                // Boolean.parseBoolean is true only for "true" in any letter case. Null or any
                // other text means no reply yet.
                hasChat = Boolean.parseBoolean(consultDetail.consult.hasChat);

                appId = consultDetail.consult.appId;
                requestConsultService();

                // initDetailViews must run before hideTopviewIfNeeded, because hideTopview returns
                // early while detailLayout is still null.
                initDetailViews();
                hideTopviewIfNeeded();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                LoadingDialog.dismiss();
            }
        });


    }

    /**
     * Keyed by initialInquireId with default true. The first opening of consult 812 stores false
     * under "inquire812" and leaves the detail expanded, and every later opening collapses it.
     */
    private void hideTopviewIfNeeded() {
        if (PrefsWriter.get(PrefKeys.PREFS_NAME, "inquire" + initialInquireId, true)) {
            PrefsWriter.put(PrefKeys.PREFS_NAME, "inquire" + initialInquireId, false);
        } else {
            hideTopview();
        }
    }

    private void requestConsultService() {

        // Marks the patient's messages as read for this doctor and request mode. The response and
        // errors are ignored, and the subscription ends with the activity.
        HttpClient.getInstance().create(ConsultApi.class).updatePatientMsgHasRead(Integer.parseInt(AppSession.doctorId), consultDetail.patient.getMpiId(), consultDetail.consult.getRequestMode())
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                    }
                });
    }

    private ChatFragment chatFragment;
    /**
     * Group name from the last message. onSetMessageAttributes sends it when non-empty and
     * replaces it with "<patient>的专家解读" once the detail is loaded.
     */
    private String groupName;
    /**
     * A plain int field, so it starts at 0 and routes a doctor choice made before any action to
     * the appointment branch.
     */
    private int actionType;          //0：预约 1：转诊 8：推荐医生

    /**
     * Runs before onCreate opens the conversation, because it sets sessionId and initialInquireId.
     * A cached detail from MessageStore is attached as "msg_detail", "bussType" is forced to "7",
     * and this activity becomes the fragment's listener for chat, phrasebook, service package and
     * form list.
     */
    @Override
    public Fragment initRootFragment() {
        chatFragment = new ChatFragment();
        sessionId = getIntent().getExtras().getString("userId");
        initialInquireId = getIntent().getIntExtra("inquireId", 0);
        Bundle extras = getIntent().getExtras();
        Detail inquireDetail = MessageStore.getInquireDetail(initialInquireId);
        if (inquireDetail != null) {
            extras.putSerializable("msg_detail", inquireDetail);
        }
        extras.putString("bussType", "7");
        LogUtils.e("---" + extras.getString("bussType"));
        extras.putString("userId", sessionId);
        chatFragment.setArguments(extras);
        chatFragment.setChatFragmentListener(this);
        chatFragment.setPhrasebookListener(this);
        chatFragment.setServicePackageListener(this);//服务包
        chatFragment.setFormListCallListener(this);
        return chatFragment;
    }

    /**
     * Only events for this session count. Both ids switch to the new consult and the intent extra
     * is updated, so a later initRootFragment reads the same id; then the detail is reloaded.
     */
    public void onEventMainThread(NewInquieMessageEvent event) {
        if (event.toChatuserName.equals(sessionId)) {
            inquireId = event.mDetail.getId();
            initialInquireId = inquireId;
            getIntent().putExtra("inquireId", inquireId);
            loadConsultDetail();
        }
    }

    public void onEventMainThread(final EMMessage emMessage) {
        sendInquireMessage(emMessage);
    }

    public void onEventMainThread(SendFollowupEvent event) {
        if (ActivityNavigator.isOpen("ChatFollowUpActivity")) {
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("title", event.assessName);
        json.addProperty("url", event.url);
        json.addProperty("msgType", event.msgType);
        String jsonStrParam = json.toString();
        String authority = event.msgType.equals("92") ? "assess" : "followupmeun";
        authority = event.msgType.equals("97") ? "questionaire" : authority;
        Uri uri = new Uri.Builder().scheme("text").authority(authority).appendQueryParameter("json", jsonStrParam).build();
        String txtMessage = uri.toString();
        chatFragment.sendTextMessage(txtMessage);
    }

    public void onEventMainThread(ArticleEntry entry) {
        if (ActivityNavigator.isOpen("ChatFollowUpActivity")) {
            return;
        }
        // Both "url" and "infoId" carry the article id. onMessageBubbleClick later reads "infoId"
        // to open the article. The send result and errors are ignored.
        JsonObject article = new JsonObject();
        article.addProperty("title", entry.title);
        article.addProperty("url", entry.id);
        article.addProperty("desc", entry.describe);
        article.addProperty("imgUrl", entry.thumb);
        article.addProperty("golink", entry.golink);
        article.addProperty("isvideo", entry.isvideo);
        article.addProperty("infoId", entry.id);
        String jsonStr = article.toString();

        HttpClient.getInstance().create(ConsultApi.class).doctorSendArticleMsg(inquireId, jsonStr, AppSession.doctor.doctorId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    public void handleResult(Boolean result) {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((Boolean) o);
                    }

                });
    }


    @Override
    protected void onDestroy() {
        // Clears the static instance and doctor-card flag, stops EventBus delivery, asks the
        // consult list to refresh, refreshes an open detail screen, and clears the SessionInfo set
        // by onExtendMenuItemClick.
        super.onDestroy();
        instance = null;
        doctorCardPending = false;
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new InquireListNeedRefresh(0));
        if (ActivityNavigator.isOpened(InquireDetailActivity.class)) {
            EventBus.getDefault().post(new InquireDetailNeedRefresh());
        }
        SessionInfo.sSessionInfo = null;
    }

    /**
     * Relays a sent message to the server with a type code: image text 2, doctor card 100, other
     * text 1, and voice 3 with a VoiceBean JSON. Any other type goes as 1 with a null body. Text
     * messages arrive here from onSetMessageAttributes, and others through the EMMessage event.
     */
    public void sendInquireMessage(final EMMessage message) {
        int msgType;
        String msg = null;
        if (message.getType() == EMMessage.Type.TXT) {
            if (MessageTxtImageUtils.isImage(((EMTextMessageBody) message.getBody()))) {
                msg = ((EMTextMessageBody) message.getBody()).getMessage();
                msgType = 2;
            } else if (MessageTxtImageUtils.isDoctor(((EMTextMessageBody) message.getBody()))) {
                msg = ((EMTextMessageBody) message.getBody()).getMessage();
                msgType = 100;
            } else {
                msg = ((EMTextMessageBody) message.getBody()).getMessage();
                msgType = 1;
            }
        } else if (message.getType() == EMMessage.Type.VOICE) {
            VoiceBean voiceBean = new VoiceBean();
            EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
            Log.e("---voiceMessageBody", "" + voiceMessageBody.toString());
            voiceBean.shareSecret = voiceMessageBody.getSecret();
            voiceBean.voiceSeconds = voiceMessageBody.getLength();
            voiceBean.fileUrl = voiceMessageBody.getRemoteUrl();
            voiceBean.hasTranslated = "1";
            Gson gson = new Gson();
            String json = gson.toJson(voiceBean);
            Log.e("--------", "---" + json);
            msg = json.toString();
            msgType = 3;
        } else {
            msgType = 1;
        }

        ReceiveMessageFromDoctor receiveMessageFromDoctor = new ReceiveMessageFromDoctor();
        receiveMessageFromDoctor.uuid = message.getStringAttribute("uuid", "");
        receiveMessageFromDoctor.inquireId = inquireId;
        receiveMessageFromDoctor.bussType = "2";
        receiveMessageFromDoctor.msg = msg;
        receiveMessageFromDoctor.msgType = msgType;
        RequestHelper.request(receiveMessageFromDoctor, new RequestHelper.StringCallback() {
            @Override
            public void onResult(String result) {
                // A successful relay clears the fragment's server-only retry flag and turns a FAIL
                // status back into SUCCESS. The failure branch below sets both the other way.
                if (ChatFragment.onlyneedToServer) {
                    ChatFragment.onlyneedToServer = false;
                }

                if (message.status() == EMMessage.Status.FAIL) {
                    message.setStatus(EMMessage.Status.SUCCESS);
                }
                // A "true" answer on the first reply flips hasChat and adds the action button.
                // getActionItem clears any old button first, so "拒绝" is replaced by "•••".
                if (Boolean.parseBoolean(result)) {

                    if (!hasChat) {
                        LogUtils.e("----hasChat");
                        hasChat = true;
                        mHintView.getActionBar().addAction(getActionItem());
                    }

                }
                // After the additional message, the input is locked behind the mask with the
                // finish hint, and the message uuid is reported. additionalMessageSent stays true
                // until that report succeeds. Error 609 shows the server's message.
                if (additionalMessageSent) {
                    chatFragment.getInputMenu().hideExtendMenuContainer();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    maskView.setVisibility(View.VISIBLE);
                    finishHintText.setVisibility(View.VISIBLE);
                    addMessageLayout.setVisibility(View.GONE);
                    ConsultMessage_updateAdditionalMessStatusRequset requset = new ConsultMessage_updateAdditionalMessStatusRequset();
                    requset.uuid = message.getStringAttribute("uuid", "");
                    requset.inquireId = inquireId;
                    RequestHelper.request(requset, new RequestHelper.ObjectSuccessCallback() {
                        @Override
                        public void onSuccess(Serializable serializable) {
                            additionalMessageSent = false;
                        }
                    }, new RequestHelper.ObjectFailCallback() {
                        @Override
                        public void onFail(int errorCode, String msg) {
                            if (errorCode == 609) {
                                ToastHolder.ToastUtil.show(msg, Toast.LENGTH_SHORT);
                            }

                        }
                    });
                    topViewGroup.setVisibility(View.GONE);
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                ChatFragment.onlyneedToServer = true;
                message.setStatus(EMMessage.Status.FAIL);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // enter the same session
        if (intent.getBooleanExtra("ngr_flag_clear_top", false)) {
            return;
        }
        String newId = intent.getStringExtra("userId");
        // The same session keeps this screen. A different or missing userId finishes it and starts
        // a fresh one with the new intent.
        if (sessionId.equals(newId)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {

        // Back handling is delegated to the fragment without calling super here.
        chatFragment.onBackPressed();
    }

    @Override
    public void onSetMessageAttributes(EMMessage emMessage) {
        // Stamps every outgoing message with the consult id, busType "7", the doctor's avatar,
        // gender and name, and a random uuid that the additional-message report uses. Voice
        // messages also get their length. em_apns_ext carries a JSON object whose em_push_title is
        // the notifier's ticker text.
        Doctor doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        setMessageAttribute(emMessage, "busId", "" + inquireId);
        setMessageAttribute(emMessage, "busType", "7");
        setMessageAttribute(emMessage, "avatar", doctor.getPhoto() == null ? "" : String.valueOf(doctor.getPhoto()));
        setMessageAttribute(emMessage, "gender", doctor.getGender());
        setMessageAttribute(emMessage, "name", doctor.getName());
        //设置消息的uuid，用于上传补充留言时的唯一标识
        setMessageAttribute(emMessage, "uuid", UUID.randomUUID().toString());
        Log.e("---message uuid:", emMessage.getStringAttribute("uuid", ""));

        if (emMessage.getType() == EMMessage.Type.VOICE) {
            EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) emMessage.getBody();
            setMessageAttribute(emMessage, "voiceSeconds", "" + voiceMessageBody.getLength());
        }
        if (!TextUtils.isEmpty(groupName))
            setMessageAttribute(emMessage, "groupName", groupName);
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator generator = JsonParse.getInstance().getJsonFactory().createGenerator(sw);
            generator.writeStartObject();
            generator.writeStringField("em_push_title", EaseUI.getInstance().getNotifier().getTickerNotifyText(emMessage));
            generator.writeEndObject();
            generator.close();
            setMessageAttribute(emMessage, "em_apns_ext", sw.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Text messages are relayed before the consultDetail check, so they reach the server even
        // before the detail loads. At that point appId, openId and the final groupName are not yet
        // set.
        if (emMessage.getType() == EMMessage.Type.TXT) {
            sendInquireMessage(emMessage);
        }
        if (consultDetail == null) {
            return;
        }
        setMessageAttribute(emMessage, "appId", consultDetail.consult.appId);
        setMessageAttribute(emMessage, "openId", consultDetail.consult.openId);

        // Overrides the groupName set above with the requesting patient's name plus "的专家解读".
        setMessageAttribute(emMessage, "groupName", consultDetail.requestPatient.getPatientName() + "的专家解读");

    }

    /**
     * A null value leaves any existing attribute untouched instead of setting it.
     */
    public static void setMessageAttribute(EMMessage emMessage, String key, String value) {
        if (value == null) return;
        emMessage.setAttribute(key, value);
    }

    @Override
    public void onAvatarClick(String username) {
        // Only usernames containing "patient" open the patient profile. Other avatars do nothing.
        if (username.contains("patient")) {
            PatientAvatarLoader.startPatientInfo(this, consultDetail.patient.getMpiId(), false);
        }
    }

    @Override
    public boolean onMessageBubbleClick(final EMMessage message) {
        if (MessageTxtImageUtils.isDetailMessage(message)) {
            try {
                // A non-numeric busId is swallowed, and the tap still counts as handled.
                openInquireDetail(Integer.valueOf(message.getStringAttribute("busId", "0")));
            } catch (NumberFormatException e) {

            }
            return true;
        }

        if (MessageTxtImageUtils.isDocorCard(message)) {
            try {
                Uri uri = MessageTxtImageUtils.getUri(message);
                Doctor doctor = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), Doctor.class);
                if (doctor != null) {
                    int doctorId = doctor.doctorId;

                    // Team cards open the group detail with a relation button. Single doctors open
                    // the doctor introduction.
                    if (doctor.getTeams()) {
                        ARouter.getInstance().build("/user/groupdetail")
                                .withInt("doctorId", doctorId)
                                .withBoolean("mHasRelationButton", true)
                                .navigation(this);
                    } else {
                        ARouter.getInstance().build("/user/doctorintroduce")
                                .withInt("doctorId", doctorId)
                                .navigation(this);
                    }
                }
            } catch (NumberFormatException e) {

            }
            return true;
        }

        if (MessageTxtImageUtils.isMindGift(message)) {
            try {

                Uri uri = MessageTxtImageUtils.getUri(message);
                int mindGiftId = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), MindGift.class).mindGiftId;
                ARouter.getInstance().build("/main/mindgiftdialog")
                        .withSerializable("busid", Integer.valueOf(mindGiftId))
                        .withSerializable("type", Integer.valueOf(0))
                        .navigation(getActivity());
            } catch (NumberFormatException e) {

            }
            return true;
        }

        if (MessageTxtImageUtils.isServicePackage(message)) {
            // The service package JSON is read from the "custom" extension, and its id opens the
            // package detail for the logged-in doctor.
            String custom = message.ext().get("custom").toString();
            Servicepack content = JsonUtils.fromJson(custom, Servicepack.class);
            ARouter.getInstance().build("/servicepack/detail")
                    .withSerializable("servicepackId", content.servicePackId)
                    .withInt("doctorId", Integer.parseInt(AppSession.doctorId))
                    .navigation();
            return true;
        }

        if (MessageTxtImageUtils.isInquireArticle(message)) {
            Map<String, Object> map = JsonMapUtils.toMap((String) message.ext().get("custom"));
            try {
                String infoId = map.get("infoId").toString();
                ARouter.getInstance().build("/article/articleDetaile")
                        .withSerializable("articleId", Integer.valueOf(infoId))
                        .withSerializable("bottomType", BottomType.None)
                        .navigation(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        if (MessageTxtImageUtils.isFollowupForm(message)
                || MessageTxtImageUtils.isQuestionaire(message)) {

            handleAssessMessage(message);
            return false;
        }

        if (MessageTxtImageUtils.isAssess(message)) {
            handleAssessMessage(message);
        }

        return false;
    }

    @Override
    public void onMessageBubbleLongClick(final EMMessage message) {
        LogUtils.e("--onMessageBubbleLongClick");
        // Only text messages qualify, and only plain text or detail URIs. Copy puts the raw text,
        // or the detail's description, on the clipboard. copyDialog keeps the shown dialog so the
        // button can dismiss it.
        if (message.getType() == EMMessage.Type.TXT) {
            if (!MessageTxtImageUtils.isUriMessage(message) ||
                    (MessageTxtImageUtils.isDetailMessage(message))) {
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
                View layout = View.inflate(this, R.layout.ngr_inquire_dialog_copy, null);
                Button btnCopy = (Button) layout.findViewById(R.id.btnCopy);
                btnCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);//通过getSystemService()方法获取一个ClipboardManager实例
                        if (!MessageTxtImageUtils.isUriMessage(message)) {

                            clipboard.setText(((EMTextMessageBody) message.getBody()).getMessage());   //将内容放入剪贴板
                        } else {
                            Uri uri = MessageTxtImageUtils.getUri(message);

                            clipboard.setText(JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), Detail.class).getDesc());   //将内容放入剪贴板

                        }
                        copyDialog.dismiss();
                    }
                });
                builder.setView(layout).create();
                copyDialog = builder.show();
            }

        }

    }

    //判断是否填过表单
    private boolean handleAssessMessage(final EMMessage message) {
        // Reads the JSON parameter from the message URI. Without an assessHisId it opens the
        // unfinished form at the JSON url. Otherwise it asks whether the record was deleted:
        // "true" opens an empty form with the title, and anything else opens the filled form with
        // url, title and id. A parse failure leaves assessHisId empty and still sends the query.
        String jsonParam = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
        final Patient patient = consultDetail.patient;
        String assessHisId = "";
        try {
            if (StringUtils.isEmpty(JsonParse.getInstance().jsonMapper().readTree(jsonParam).path("assessHisId").asText())) {
                String url = JsonParse.getInstance().jsonMapper().readTree(jsonParam).path("url").asText();
                ARouter.getInstance().build("/patient/webViewFormNotFinish")
                        .withSerializable("url", url)
                        .withSerializable("title", "")
                        .withSerializable("patient", patient)
                        .navigation(getActivity());
                return true;
            }
            assessHisId = JsonParse.getInstance().jsonMapper().readTree(jsonParam).path("assessHisId").asText();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance().create(ConsultApi.class).queryDeleted(AppSession.doctorId, assessHisId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((String) o);
                    }

                    public void handleResult(String result) {
                        try {
                            String url = JsonParse.getInstance().jsonMapper().readTree(jsonParam).path("url").asText();
                            if (result.equals("true")) {
                                //跳转到空表
                                ARouter.getInstance().build("/patient/webViewFormEmpty")
                                        .withSerializable("title", JsonParse.getInstance().jsonMapper().readTree(jsonParam).path("title").asText())
                                        .navigation(getActivity());
                            } else {
                                //填过表单
                                ARouter.getInstance().build("/patient/webViewForm")
                                        .withSerializable("url", url)
                                        .withSerializable("title", JsonParse.getInstance().jsonMapper().readTree(jsonParam).path("title").asText())
                                        .withSerializable("patient", patient)
                                        .withSerializable("assessHisId", JsonParse.getInstance().jsonMapper().readTree(jsonParam).path("assessHisId").asText())
                                        .navigation(getActivity());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });


        return false;
    }

    /**
     * This screen's own detail, so another chat's detail never stands in for it. It is replaced
     * only when a detail load succeeds with a non-null response.
     */
    private GetConsultDetailByIdResponse consultDetail;

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        // Every extend-menu tap records the session, type 2 and initialInquireId in the global
        // SessionInfo, even for items this method does not handle.
        SessionInfo.sSessionInfo = new SessionInfo(sessionId, 2, initialInquireId);
        // Items 4, 5, 8, 11 and 12 map to the named actions. Any other id returns false and is
        // left to the fragment.
        if (itemId == 4) {
            handleAction("预约");
            return true;
        } else if (itemId == 5) {
            handleAction("开处方");
            return true;
        } else if (itemId == 8) {
            handleAction("推荐医生");
            return true;
        } else if (itemId == 11) {
            handleAction("转诊");
            return true;
        } else if (itemId == 12) { //开具检验检查单
            handleAction("检查");
            return true;
        }
        return false;
    }

    /**
     * Static so it can be used from other screens, and it writes the static fields
     * certificateValid and patientCertificate. The response callback sets both fields when the
     * patient record arrives and, when it is valid, runs the action again, which the valid result
     * then lets through once. An empty certificate opens the explanatory dialog for every action
     * except "开处方", which goes on whatever the check returns and so is not run again.
     */
    public static boolean checkPatientCertificate(Patient patient, Activity activity, String actionName) {
        // A true flag here comes from an earlier response callback. Consuming it lets exactly one
        // re-run through.
        if (certificateValid) {
            certificateValid = false;
            return true;
        }
        PatientService_GetPatientByMpiId request = new PatientService_GetPatientByMpiId();
        request.mpiid = patient.getMpiId();
        LoadingDialog.show(activity);
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                Patient resultPatient = (Patient) serializable;
                // The re-run below casts activity to this class, so the activity passed must be a
                // ChatActivityForExpert. A failed request only dismisses the loading dialog,
                // leaving the flag false and dropping the action.
                if (StringUtils.isEmpty(resultPatient.certificate) && !"开处方".equals(actionName)) {
                    String message = String.format(activity.getResources().getString(R.string.ngr_inquire_noidcard_chat), actionName);

                    CustomDialog.showConfirm(activity, message, null);
                    certificateValid = false;
                } else {
                    patientCertificate = resultPatient.certificate;
                    certificateValid = true;
                }
                LoadingDialog.dismiss();
                if (certificateValid) {
                    if ("开处方".equals(actionName)) {
                        certificateValid = false;
                    } else {
                        ((ChatActivityForExpert) activity).handleAction(actionName);
                    }
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                LoadingDialog.dismiss();
            }
        });
        // The flag was false on reaching the request, so the caller gets false unless the callback
        // has already run.
        return certificateValid;

    }

    @Override
    public ArrayList<ChatFragment.ExtendItem> getExtendItems() {
        // Items appear in this order. Appoint is left out when AppKey.isZlys, matching the hidden
        // appoint button in onCreate.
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
        return items;
    }

    @Override
    public void hideTopview() throws NullPointerException {
        // Does nothing before initDetailViews has bound the panel. Otherwise it collapses the
        // panel and keeps the arrow and flag in step.
        if (detailLayout == null) return;
        detailLayout.setVisibility(View.GONE);
        expandArrow.setImageResource(R.drawable.arrowdown);
        detailExpanded = false;
    }

    @Override
    public void goToPhrasebook() {
        // Opens the phrasebook for bussType 2. The chosen phrase comes back through
        // onActivityResult.
        Intent intent = new Intent(this, PhrasebookActivity.class);
        intent.putExtra("bussType", Integer.valueOf("2"));
        startActivityForResult(intent, ChatFragment.REQUEST_CODE_PHRASEBOOK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the phrasebook request with a non-empty "phrase" is inserted into
        // the input.
        if (resultCode == RESULT_OK && requestCode == ChatFragment.REQUEST_CODE_PHRASEBOOK) {
            String resultData = data.getStringExtra("phrase");
            if (!StringUtils.isEmpty(resultData))
                chatFragment.getInputMenu().getPrimaryMenu().onPhraseSelected(resultData);
        }
    }

    /**
     * Called when the loaded consult has status 0. It agrees the consult for this doctor with the
     * consult's department and organ. Success logs an analytics event and re-reads the status, and
     * failure is ignored.
     */
    public void agreeConsult() {
        AgreeConsultAction action = new AgreeConsultAction(this, inquireId, Integer.parseInt(AppSession.doctorId),
                consultDetail.consult.getConsultDepart(), consultDetail.consult.getConsultOrgan());
        action.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> info) {
                Analytics.onEvent(ChatActivityForExpert.this, "NRD_Consult_agree");
                checkConsultStatus();
            }
        });
        action.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorCode, String msg) {

            }
        });
        action.execute();
    }

    /**
     * Ignored while ChatFollowUpActivity is open. Otherwise it sends the ids of all posted
     * packages for this consult in one request, and ignores the result.
     */
    public void onEventMainThread(ArrayList<Servicepack> packs) {
        if (ActivityNavigator.isOpen("ChatFollowUpActivity")) {
            return;
        }
        List<String> servicePackIds = new ArrayList<>();
        for (Servicepack servicepack : packs) {
            servicePackIds.add(servicepack.servicepackId);
        }
        HttpClient.getInstance().create(EaseUIService.class).sendServicePackage(inquireId, servicePackIds, AppSession.doctorId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    public void handleResult(Boolean result) {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((Boolean) o);
                    }
                });
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        // Returns null, so no custom chat row provider is supplied to the fragment.
        return null;
    }

    @Override
    public void onAvatarLongClick(String userId) {

    }

    @Override
    public void onEnterToChatDetails() {

    }


}
