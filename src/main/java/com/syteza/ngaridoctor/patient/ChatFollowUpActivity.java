/*
 * Drives a follow-up chat screen between a doctor (or a care team) and one patient, with an EaseUI
 * ChatFragment as the root fragment. Static starters send a read-state request and launch the
 * screen with intent extras. onCreate works out the acting doctor id, recovers group name, mpiId
 * and uuid from the last conversation message, loads the patient record and asks the server for
 * the follow-up state through joinFollowChat. Outgoing messages get their attributes in
 * onSetMessageAttributes; text messages, and voice messages that arrive as bus events, are copied
 * to the follow-up server by sendMessageToFollowup. Items picked on other screens return as
 * greenrobot EventBus events and go out as encoded text messages, while bubble clicks and
 * extend-menu items lead to other screens.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.popup.ActionPopupWindow;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.PatientRelationLoader;
import com.syteza.ngaridoctor.events.listener.AppointSourceListener;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.emr.ElectronicMedicalRecordActivity;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.GetUuidEvent;
import com.syteza.ngaridoctor.event.SendFollowupEvent;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.model.WishCard;
import com.syteza.ngaridoctor.http.request.DoctorSendMsgFollowup;
import com.syteza.ngaridoctor.http.request.JoinFollowChat;
import com.syteza.ngaridoctor.http.request.UpdateDoctorHasRead;
import com.syteza.ngaridoctor.http.response.JoinFollowChatResponse;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.moduleservice.AddRecipeService;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.publicmodule.ChatGuideHelper;
import com.syteza.ngaridoctor.publicmodule.ExamNavPopWindow;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.ChatFragment;
import com.hyphenate.easeui.ui.PhrasebookActivity;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.base.RelationLabel;
import eh.entity.base.VoiceBean;
import eh.entity.bus.Servicepack;
import eh.entity.bus.SessionInfo;
import eh.entity.mpi.Patient;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随访聊天
 */
@Route(path = "/patient/followupchat")
public class ChatFollowUpActivity extends SysFragmentActivity implements ChatFragment.ChatFragmentHelper, ChatFragment.PhrasebookListener {
    /**
     * Bottom bar inflated in onCreate into mHintView, anchored with BOTTOM gravity and hidden at
     * first; a click on it calls openChat.
     */
    View openChatView;
    /**
     * Root fragment created in initRootFragment; outgoing messages, the input menu and the
     * phrasebook result all go through it.
     */
    ChatFragment chatFragment;
    /**
     * Session id taken from the "userId" extra; it addresses the local conversation, the
     * read-state and follow-up requests, and toChatUsername when messages are copied to the
     * follow-up server.
     */
    public String sessionId;
    /**
     * Starts as the "patientName" extra and may be replaced in onCreate by the name cut out of the
     * last message's groupName; joinFollowChat builds groupName and the action bar title from it.
     */
    String patientName;

    /**
     * Starts from the "mpiId" extra and is overwritten by the last message's "patientMpiID"
     * attribute when that is non-empty; sent with the patient load, the follow-up state requests
     * and every outgoing message.
     */
    String mpiId;
    /**
     * 随访是否已开启
     */
    boolean chatOpen;
    /**
     * Its value decides whether the follow-up state bar shows in onCreate; onWindowFocusChanged
     * replaces it with the server's tipHasEnd.
     */
    boolean tipHasEnd;
    private String patientPhoto;


    /**
     * Last followMethod returned by joinFollowChat; 2 selects the team suffix for groupName, and
     * the value is handed to the chat settings screen.
     */
    private int followMethod;
    /**
     * Server flag from joinFollowChat, forwarded to the chat settings screen when its action is
     * tapped.
     */
    private boolean chatEditable;

    /**
     * Acting doctor id as a string: the team patient id when one was passed, otherwise the
     * logged-in AppSession.doctorId. The patient load and every copied message run it through
     * Integer.parseInt, so it has to hold digits.
     */
    private String doctorId;

    /**
     * Assigned only in joinFollowChat's success callback, so it is 0 until the first response
     * arrives; passed to the patient info screens and the form lists.
     */
    private int teamId;//团队id

    /**
     * Recovered from the last message's "groupName" attribute in onCreate, then rebuilt as patient
     * name plus a suffix in joinFollowChat; stamped on outgoing messages and used as the action
     * bar title.
     */
    private String groupName;//群名称

    /**
     * Uuid handed to the form lists. It comes from the last message, or is a fresh random value
     * when the conversation is empty, and then follows each uuid stamped on an outgoing message
     * through GetUuidEvent.
     */
    private String uuid;

    /**
     * Pending tag for the next outgoing message: set to "90" or "19" by the event handlers,
     * written as the "msgType" attribute when non-empty, and reset to empty when the follow-up
     * request answers and on every extend menu tap. Every assignment is a literal, so the equals
     * checks below never see null.
     */
    private String msgType = "";

    /**
     * Last JSON payload built by an event handler; each handler overwrites it before sending its
     * message.
     */
    private String eventJson;

    /**
     * Patient record parsed from the relation load; null until that succeeds, and the screen
     * finishes if it stays null. Until then onSetMessageAttributes falls back to the intent name
     * and photo.
     */
    private Patient patient;

    private LinearLayout patientInfoLayout;
    private LinearLayout followupStateLayout;
    private ImageView toggleIcon;
    private ImageView patientImage;
    private TextView patientNameView;
    private TextView sexView;
    private TextView ageView;
    private TextView payTypeView;
    private TagFlowLayout tagLayout;
    /**
     * The "showPatientInfo" preference read in onCreate; true means the panel was already shown on
     * an earlier visit, so it starts collapsed.
     */
    private boolean patientInfoVisible;
    /**
     * 0 when the "teamPatientId" extra is absent; a non-zero value becomes doctorId, and also
     * teamId when it differs from the logged-in doctor id.
     */
    private int teamPatientId;//团队患者id

    /**
     * Launches a single-doctor follow-up chat. An empty session id returns with no request and no
     * screen; otherwise the read-state request for the logged-in doctor is sent and the activity
     * started without waiting, because both callbacks ignore the outcome. bussType "6" reaches the
     * fragment through the extras.
     */
    public static void startChat(Context mContext, String sessionId, String mpiId, String patientName, String patientPhoto, boolean tipHasEnd) {
        LogUtils.e("环信 ================" + sessionId);
        if (android.text.TextUtils.isEmpty(sessionId)) {
            return;
        }
        Intent intent = new Intent(mContext, ChatFollowUpActivity.class);
        intent.putExtra("userId", sessionId);
        intent.putExtra("mpiId", mpiId);
        intent.putExtra("patientName", patientName);
        intent.putExtra("patientPhoto", patientPhoto);
        intent.putExtra("tipHasEnd", tipHasEnd);
        intent.putExtra("bussType", "6");
        UpdateDoctorHasRead hasRead = new UpdateDoctorHasRead();
        hasRead.doctorId = AppSession.doctorId;
        hasRead.sessionId = sessionId;
        RequestHelper.request(
                hasRead,
                new RequestHelper.ObjectSuccessCallback() {
                    @Override
                    public void onSuccess(final Serializable domain) {
                    }
                },
                new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int errorCode, String message) {
                    }
                });
        mContext.startActivity(intent);
    }

    //开启团队聊天
    public static void startChatWithTeam(Context mContext, String sessionId, String mpiId, String patientName, String patientPhoto, boolean tipHasEnd,
                                         int teamPatientId) {
        // Same flow as startChat, plus the "teamPatientId" extra that onCreate turns into the
        // acting doctor id.
        LogUtils.e("环信 ================" + sessionId);
        if (android.text.TextUtils.isEmpty(sessionId)) {
            return;
        }
        Intent intent = new Intent(mContext, ChatFollowUpActivity.class);
        intent.putExtra("userId", sessionId);
        intent.putExtra("mpiId", mpiId);
        intent.putExtra("patientName", patientName);
        intent.putExtra("patientPhoto", patientPhoto);
        intent.putExtra("tipHasEnd", tipHasEnd);
        intent.putExtra("bussType", "6");
        intent.putExtra("teamPatientId", teamPatientId);
        UpdateDoctorHasRead hasRead = new UpdateDoctorHasRead();
        // The team patient id fills the request's doctorId field here, matching how onCreate picks
        // doctorId when the extra is non-zero.
        hasRead.doctorId = String.valueOf(teamPatientId);
        hasRead.sessionId = sessionId;
        RequestHelper.request(
                hasRead,
                new RequestHelper.ObjectSuccessCallback() {
                    @Override
                    public void onSuccess(final Serializable domain) {
                    }
                },
                new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int errorCode, String message) {
                    }
                });
        mContext.startActivity(intent);
    }

    /**
     * Setup runs in an order where each step has what it needs: login check, acting doctor id,
     * layout and views, panel state, conversation attributes, then the patient load and the state
     * request, which both use mpiId and doctorId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failed login check leaves onCreate here, before any view lookup, bus registration or
        // request.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        // Example: no extra (read as 0) keeps the logged-in doctor's id; an extra of 1234 makes
        // doctorId "1234" for every request below.
        teamPatientId = getIntent().getIntExtra("teamPatientId",0);
        if (teamPatientId != 0){
            doctorId = String.valueOf(teamPatientId);
        }else {
            doctorId = AppSession.doctorId;
        }
        setContentViewWithHintActionBar(PatientResources.LayoutRes.ngr_patient_activity_fragment_container);
        initViews();
        // The preference is written true on the first visit, so the panel opens expanded only
        // then; later visits start collapsed with the down arrow.
        patientInfoVisible = PrefsWriter.getBoolean("Patientinfo", "showPatientInfo", false);
        if (patientInfoVisible) {
            patientInfoLayout.setVisibility(View.GONE);
            toggleIcon.setImageResource(PatientResources.DrawableRes2.arrowdown);
        } else {
            PrefsWriter.put("Patientinfo", "showPatientInfo", true);
            patientInfoLayout.setVisibility(View.VISIBLE);
        }

        // Shows the follow-up state bar from the current tipHasEnd; onWindowFocusChanged later
        // sets it again from the server's answer.
        if (tipHasEnd) {
            followupStateLayout.setVisibility(View.VISIBLE);
        } else {
            followupStateLayout.setVisibility(View.GONE);
        }
        // The newest message in the local conversation carries the attributes stamped by
        // onSetMessageAttributes, so group name, mpiId and uuid are recovered from it.
        EMConversation conversation = EaseUI.getConversation(sessionId);
        EMMessage lastMessage = conversation.getLastMessage();
        if (lastMessage != null) {
            String attribute = lastMessage.getStringAttribute("groupName", "");
            // An empty attribute leaves groupName null until joinFollowChat assigns it.
            if (!TextUtils.isEmpty(attribute)) {
                groupName = attribute;//获取群名
                // Strips the suffix joinFollowChat appends: "张三的团队随访" (7 chars, contains 团队) loses
                // 5 chars to give "张三", and "张三的随访" (5 chars) loses 3 to give "张三". A group name
                // under 4 chars leaves patientName as the intent value.
                if (groupName.length() >= 4) {
                    if (attribute.contains("团队")) {
                        patientName = attribute.substring(0, attribute.length() - 5);
                    } else {
                        patientName = attribute.substring(0, attribute.length() - 3);
                    }
                }
            }
            String stringAttribute = lastMessage.getStringAttribute("patientMpiID", "");
            // With a last message that lacks the attribute, uuid is the empty default; only an
            // empty conversation gets a new random uuid.
            uuid = lastMessage.getStringAttribute("uuid","");
            if (!TextUtils.isEmpty(stringAttribute)) {
                mpiId = stringAttribute;
            }
        } else {
            uuid = UUID.randomUUID().toString();
        }

        // Integer.parseInt(doctorId) requires a numeric id; the response is handled only by the
        // two callbacks set next.
        PatientRelationLoader patientRelationloader = new PatientRelationLoader(this, Integer.parseInt(doctorId), mpiId);
        patientRelationloader.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int actionId, String msg) {
                onPatientLoadFail();
            }
        });
        patientRelationloader.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> arg0) {
                // Only a raw body that contains the literal text "code":200 is parsed; the patient
                // comes from its "body" object and is shown. Any other code or a parse exception
                // leaves patient unchanged, and a null patient closes the screen.
                if (arg0.result.indexOf("\"code\":200") != -1) {
                    JSONObject object;
                    try {
                        object = new JSONObject(arg0.result);
                        JSONObject jsonObject = object.getJSONObject("body");
                        patient = JsonUtils.fromJson(jsonObject.toString(), Patient.class);
                        fillPatientInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (patient == null) {
                    onPatientLoadFail();
                }
            }
        });
        patientRelationloader.load();
        // Enables the onEventMainThread handlers below; onDestroy unregisters them.
        EventBus.getDefault().register(this);

        // toOpen=false is sent to read the current follow-up state and set up the action bar; see
        // joinFollowChat.
        closeChat();

        // Inflating with mHintView as parent but not attached gives the view FrameLayout params,
        // which the cast below needs before the bottom gravity is set and the view is added.
        openChatView = LayoutInflater.from(this).inflate(PatientResources.LayoutRes.ngr_patient_view_open_followup_chat, mHintView, false);
        openChatView.setOnClickListener(new InternalClickListener() {

            @Override
            public void onClickInternal(View v) {
                openChat();
            }
        });
        // Only the mobile doctor app relabels the open-chat text.
        if (AppKey.getKey() == AppKey.APP_MOBOLE_DOCTOR) {
            TextView tv_openchat = (TextView) openChatView.findViewById(PatientResources.IdRes2.tv_openchat);
            tv_openchat.setText("开启会话");
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) openChatView.getLayoutParams();
        lp.gravity = Gravity.BOTTOM;
        openChatView.setLayoutParams(lp);
        mHintView.addView(openChatView);
        openChatView.setVisibility(View.GONE);
        // Both subscriptions end at DESTROY. A selected doctor goes to openAppointOrTransfer,
        // whose route depends on the actionType set in handleExtendAction; a selected appointment
        // source then goes to openAppointSubmit.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                openAppointOrTransfer(doctor);
            }

        }, bindUntilEvent(ActivityEvent.DESTROY));
        AppEventBus.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {
            @Override
            public void onAppointSourceSelected(AppointSourceEvent event) {
                openAppointSubmit(event);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
    }

    /**
     * 预约提交界面
     *
     * @param event
     */
    public void openAppointSubmit(AppointSourceEvent event) {
        // Passes the source event, the session id and the loaded patient, plus this class's name
        // under "clearTopAcitivity", to the appointment submit screen.
        ARouter.getInstance().build("/appoint/appointsubmit").withString("clearTopAcitivity", ChatFollowUpActivity.class.getName()).withSerializable("KEY_DATA_SERIALIZABLE", event).withSerializable("userId", sessionId).withSerializable("patient", patient).navigation(getActivity());
    }

    /**
     * 选择医生后进入预约或转诊页面
     *
     * @param doctor
     */
    private void openAppointOrTransfer(Doctor doctor) {
        // actionType 0 comes from the 预约 menu action and leads to source selection with
        // KEY_DATA_INTEGER 4; 1 comes from 转诊 or 会诊 and leads to transfer date selection. Any
        // other value does nothing.
        if (actionType == 0) {/*预约*/
            ARouter.getInstance().build("/select/appointsource").withSerializable("patient", patient).withSerializable("KEY_DATA_SERIALIZABLE", doctor).withInt("KEY_DATA_INTEGER", Integer.valueOf(4)).withSerializable("userId", sessionId).navigation(getActivity());
        } else if (actionType == 1) {/*预约转诊*/
            ARouter.getInstance().build("/transfer/choosetransferdate").withSerializable("patient", patient).withSerializable("doctor", doctor).withSerializable("userId", sessionId).withString("clearTopClassName", ChatFollowUpActivity.class.getName()).navigation(getActivity());
        }
    }

    /**
     * Looks up the header views; the ids passed to setClickableItems are the ones onClick below
     * handles.
     */
    private void initViews() {
        followupStateLayout = (LinearLayout) findViewById(PatientResources.IdRes2.ll_followup_chat_state);
        patientInfoLayout = (LinearLayout) findViewById(PatientResources.IdRes2.ll_patient_info);
        toggleIcon = (ImageView) findViewById(PatientResources.IdRes2.iv_toggle);
        patientImage = (ImageView) findViewById(PatientResources.IdRes2.patientImg);
        patientNameView = (TextView) findViewById(PatientResources.IdRes2.tv_patientName);
        sexView = (TextView) findViewById(PatientResources.IdRes2.tv_sex);
        ageView = (TextView) findViewById(PatientResources.IdRes2.tv_age);
        payTypeView = (TextView) findViewById(PatientResources.IdRes2.tv_pay_type);
        tagLayout = (TagFlowLayout) findViewById(PatientResources.IdRes2.patient_tag);
        setClickableItems(new int[]{PatientResources.IdRes2.ll_patient_info, PatientResources.IdRes2.ll_toggle, PatientResources.IdRes2.tv_close, PatientResources.IdRes2.tv_electric, PatientResources.IdRes2.tv_plan, PatientResources.IdRes2.tv_form});
    }


    /**
     * 收到的随访事件
     *
     * @param event
     */
    public void onEventMainThread(SendFollowupEvent event) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("title", event.assessName);
        jsonObject.addProperty("url", event.url);
        jsonObject.addProperty("msgType", event.msgType);
        eventJson = jsonObject.toString();
        Uri uri = new Uri.Builder().scheme("text").authority(event.msgType.equals("92") ? "assess" : "followupmeun").appendQueryParameter("json", eventJson).build();

        if (event.msgType.equals("97")) {
            uri = new Uri.Builder().scheme("text").authority("questionaire").appendQueryParameter("json", eventJson).build();
        }
        // 签约服务包
        if (event.msgType.equals("90")) {
            // Kept so that the outgoing message can be stamped with msgType "90" in
            // onSetMessageAttributes.
            msgType = "90";
        }
        chatFragment.sendTextMessage(uri.toString());
    }

    //拿到消息传回来的uuid
    public void onEventMainThread(GetUuidEvent event) {
        // Keeps uuid equal to the last value stamped under "uuid" by setMessageAttribute; a null
        // event is ignored.
        if (event != null){
            uuid = event.uuid;
        }
    }


    /**
     * 推送服务包
     *
     * @param servicepacks
     */
    public void onEventMainThread(ArrayList<Servicepack> servicepacks) {
        // Sends one message per service pack, each tagged "19". appendPath percent-encodes the
        // JSON and prefixes "/", which substring(1) removes: {"a":1} becomes "/%7B%22a%22%3A1%7D"
        // and then "%7B%22a%22%3A1%7D". sendMessageToFollowup and onMessageBubbleClick reverse
        // this with Uri.decode.
        for (int i = 0; i < servicepacks.size(); i++) {
            msgType = "19";
            JsonObject jsonObject = new JsonObject();
            Servicepack servicepack = servicepacks.get(i);
            jsonObject.addProperty("servicepackName", servicepack.servicepackName);
            jsonObject.addProperty("msgType", "19");
            jsonObject.addProperty("servicepackId", servicepack.servicepackId);
            eventJson = jsonObject.toString();
            Uri serpack = new Uri.Builder().appendPath(eventJson).build();
            chatFragment.sendTextMessage(serpack.toString().substring(1, serpack.toString().length()));
        }
    }

    public void onEventMainThread(ArticleEntry articleEntry) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("title", articleEntry.title);
        jsonObject.addProperty("url", articleEntry.id);//默认放在url里面
        jsonObject.addProperty("msgType", "93");
        jsonObject.addProperty("desc", articleEntry.describe);
        jsonObject.addProperty("imgUrl", articleEntry.thumb);
        jsonObject.addProperty("golink", articleEntry.golink);
        jsonObject.addProperty("isvideo", articleEntry.isvideo);
        jsonObject.addProperty("infoId", articleEntry.id);
        eventJson = jsonObject.toString();
        Uri uri = new Uri.Builder().scheme("text").authority("article").appendQueryParameter("json", eventJson).build();
        chatFragment.sendTextMessage(uri.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the onEventMainThread handlers; the static SessionInfo set by extend menu taps is
        // cleared with the screen.
        EventBus.getDefault().unregister(this);
        SessionInfo.sSessionInfo = null;
    }

    @Override
    public Fragment initRootFragment() {

        // Copies the launch extras into fields and gives the whole extras bundle, including
        // bussType, to the fragment as arguments. getExtras() is dereferenced directly, so the
        // launching intent needs extras.
        chatFragment = new ChatFragment();
        sessionId = getIntent().getExtras().getString("userId");
        patientName = getIntent().getStringExtra("patientName");
        mpiId = getIntent().getStringExtra("mpiId");
        patientPhoto = getIntent().getStringExtra("patientPhoto");
        tipHasEnd = getIntent().getBooleanExtra("tipHasEnd", false);
        chatFragment.setArguments(getIntent().getExtras());
        chatFragment.setChatFragmentListener(this);
        chatFragment.setPhrasebookListener(this);
        return chatFragment;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 点击notification bar进入聊天页面，保证只有一个聊天页面
        String userId = intent.getStringExtra("userId");
        // A notification for another session finishes this screen and starts a fresh one with the
        // new intent instead of reusing it.
        if (sessionId.equals(userId))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so leaving the screen is up to the fragment.
        chatFragment.onBackPressed();
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {

        // The voice length goes out as the string attribute "voiceSeconds"; a 7-second clip gives
        // "7".
        if (message.getType() == EMMessage.Type.VOICE) {
            EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
            int length = voiceMessageBody.getLength();
            setMessageAttribute(message, "voiceSeconds", length + "");
        }
        // Sender name, gender and photo come from the logged-in doctor even when a team id drives
        // doctorId.
        Doctor sender = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        // 设置患者的名字与头像
        setMessageAttribute(message, "patientName", patient != null ? patient.getPatientName() : patientName);
        setMessageAttribute(message, "patientAvatar", patient != null ? patient.getPhoto() : patientPhoto);
        setMessageAttribute(message, "busId", sessionId);
        setMessageAttribute(message, "patientMpiID", mpiId);
        setMessageAttribute(message, "groupName", groupName);
        setMessageAttribute(message, "busType", "6");
        // A null photo is sent as an empty string; otherwise the photo value is turned into a
        // string.
        setMessageAttribute(message, "avatar", sender.getPhoto() == null ? "" : (sender.getPhoto() + ""));
        // 设置发送者的头像，性别，名称
        setMessageAttribute(message, "gender", sender.getGender());
        setMessageAttribute(message, "name", sender.getName());
        // Each message gets its own random uuid; because the key is "uuid", setMessageAttribute
        // also posts GetUuidEvent, which updates this screen's uuid.
        setMessageAttribute(message, "uuid", UUID.randomUUID().toString());
        setMessageAttribute(message, "roleType", "1");
        // The attribute is written only while an event handler has left a pending tag.
        if (!StringUtils.isEmpty(msgType)) {
            setMessageAttribute(message, "msgType", msgType);
        }
        if (!android.text.TextUtils.isEmpty(groupName)) {
            setMessageAttribute(message, "groupName", groupName);
        }
        // Writes {"em_push_title": <notifier ticker text>} as the "em_apns_ext" attribute; an
        // IOException only skips this attribute.
        try {
            StringWriter writer = new StringWriter();
            JsonGenerator generator = null;
            generator = JsonParse.getInstance().getJsonFactory().createGenerator(writer);
            generator.writeStartObject();
            generator.writeStringField("em_push_title", EaseUI.getInstance().getNotifier().getTickerNotifyText(message));
            generator.writeEndObject();
            generator.close();
            setMessageAttribute(message, "em_apns_ext", writer.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only text messages are copied to the follow-up server here; voice messages are copied
        // from onEventMainThread(EMMessage).
        if (message.getType() == EMMessage.Type.TXT) {
            sendMessageToFollowup(message);
        }
    }

    /**
     * 接受了环信那边的消息 可以发送到随访端去
     *
     * @param emMessage
     */
    public void onEventMainThread(EMMessage emMessage) {
        // Handles EMMessage objects posted on EventBus; only voice messages are copied, text ones
        // having gone through onSetMessageAttributes.
        LogUtils.e(emMessage.toString());
        if (emMessage.getType() == EMMessage.Type.VOICE) {
            sendMessageToFollowup(emMessage);
        }
    }

    /**
     * 发送消息到随访端的方法
     *
     * @param message
     */
    public void sendMessageToFollowup(EMMessage message) {
        // Builds the follow-up copy of a chat message: voice becomes a JSON VoiceBean with msgType
        // "3", text is classified by checks taken in order where the first match wins, then the
        // acting doctor id, the message's uuid attribute and the session id are added.
        DoctorSendMsgFollowup followMsg = new DoctorSendMsgFollowup();
        if (message.getType() == EMMessage.Type.VOICE) {
            // The voice body's secret, length and remote URL are serialized with Gson into the
            // json field.
            VoiceBean voiceBean = new VoiceBean();
            EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
            Log.e("---voiceMessageBody", "" + voiceMessageBody.toString());
            voiceBean.shareSecret = voiceMessageBody.getSecret();
            voiceBean.voiceSeconds = voiceMessageBody.getLength();
            voiceBean.fileUrl = voiceMessageBody.getRemoteUrl();
            Gson gson = new Gson();
            String json = gson.toJson(voiceBean);
            followMsg.json = json.toString();
            followMsg.msgType = "3";
        } else if (message.getType() == EMMessage.Type.TXT) {
            String json = "";
            String mstType = "";
            if (MessageTxtImageUtils.isFollowupForm(message)) {
                mstType = "91";
                json = Uri.decode(MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message)));
            } else if (MessageTxtImageUtils.isFollowupServicePackage(message)) {
                mstType = "19";
                json = ((EMTextMessageBody) message.getBody()).getMessage();
                json = Uri.decode(Uri.parse(json).toString());
            } else if (MessageTxtImageUtils.isImage((EMTextMessageBody) message.getBody())) {
                mstType = "2";
                json = ((EMTextMessageBody) message.getBody()).getMessage();
            } else if (MessageTxtImageUtils.isArticle(message)) {
                mstType = "93";
                json = Uri.decode(MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message)));
            } else if (MessageTxtImageUtils.isAssess(message)) {
                mstType = "92";
                json = Uri.decode(MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message)));
            } else if (MessageTxtImageUtils.isQuestionaire(message)) {
                mstType = "97";
                json = Uri.decode(MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message)));
            } else {
                mstType = "1";
                json = ((EMTextMessageBody) message.getBody()).getMessage();
            }

            followMsg.msgType = mstType;
            followMsg.json = json;
        }
        // parseInt needs a numeric doctorId; the uuid is empty when the message lacks that
        // attribute.
        followMsg.doctorId = Integer.parseInt(doctorId);
        followMsg.uuid = message.getStringAttribute("uuid","");
        followMsg.toChatUsername = sessionId;
        // Both outcomes clear msgType, so a pending tag lasts for one exchange; a success while
        // "19" is pending shows 发送成功.
        RequestHelper.request(followMsg, new RequestHelper.StringCallback() {
            @Override
            public void onResult(String s) {
                if (msgType.equals("19")) {
                    ToastHolder.ToastUtil.show("发送成功");
                }
                msgType = "";
            }

        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String message) {
                msgType = "";
            }

        });

    }

    /**
     * Static helper: a null value leaves the attribute unset, and setting "uuid" also posts
     * GetUuidEvent with that value so an open chat screen can track it.
     */
    public static void setMessageAttribute(EMMessage message, String key, String value) {
        if (value == null) {
            return;
        }
        if (key.equals("uuid")){
            EventBus.getDefault().post(new GetUuidEvent(value));
        }
        message.setAttribute(key, value);
    }

    @Override
    public void onAvatarClick(String username) {
        // Only usernames containing "patient" react. The mobile doctor app posts the EaseUser on
        // EventBus and stops; other apps open the patient info screen with teamId.
        if (username.contains("patient")) {//如果是病人
            EaseUser userInfo = EaseUserUtils.getUserInfo(username);
            if (AppKey.sAppKey == AppKey.APP_MOBOLE_DOCTOR) {
                EventBus.getDefault().post(userInfo);
                return;
            }
            String patientMpiID = userInfo.getPatientMpiID();//如果是多人 那么这个获取到的是空
            String senderMpiID = userInfo.getSenderMpiID();
            // Either branch opens the sender's mpiId, since the first runs only when both ids
            // match.
            if (patientMpiID.equals(senderMpiID)) {//获取到的是同一个病人
                PatientAvatarLoader.startPatientInfoWithFlag(this, patientMpiID, false,teamId);
            } else {
                PatientAvatarLoader.startPatientInfoWithFlag(this, senderMpiID, false,teamId);
            }
        }
    }

    @Override
    public void onAvatarLongClick(String username) {

    }

    /**
     * Checks message kinds in order and handles the first match; the article, wish card and report
     * checks do not return early and fall through to the final return. Every path returns false.
     */
    @Override
    public boolean onMessageBubbleClick(EMMessage message) {

        if (MessageTxtImageUtils.isFollowupServicePackage(message)) {// 服务包
            String json = ((EMTextMessageBody) message.getBody()).getMessage();

            // The body is the percent-encoded JSON sent by the service pack handler; decoding it
            // gives the JSON whose servicepackId opens the detail screen.
            json = Uri.decode(Uri.parse(json).toString());

            try {
                JsonNode serviceId = JsonParse.getInstance().jsonMapper().readTree(json);
                String servicepackId = serviceId.get("servicepackId").asText();
                ARouter.getInstance().build("/servicepack/detail").withSerializable("servicepackId", servicepackId).navigation(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
        if (MessageTxtImageUtils.isSbysFollow(message)){//随访链接
            try {
                JsonNode rootNode = JsonParse.getInstance().jsonMapper().readTree(((EMTextMessageBody) message.getBody()).getMessage());
                String familyName = rootNode.get("familyName").asText();
                String title = rootNode.get("title").asText();
                String url = rootNode.get("url").asText();
                WebViewActivity.start(mContext, url, "");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        if (MessageTxtImageUtils.isSbysVisit(message)){//医生出诊时间
            // Builds Config.certPath +
            // "doctorworkdate.html?un=..&psd=..&accessToken=..&doctorId=..&organId=..&name=.."
            // from the login state. The psd part is added only when a password is stored, and
            // nothing opens unless mobile and doctor id are both non-empty.
            StringBuffer urlStr=null;
            String url = Config.certPath;
            if(url != null){
                String pwd = null;
                if( LoginManager.getInstance().getPassword() != null ){
                    pwd = LoginManager.getInstance().getPassword();
                }
                String mobile = LoginManager.getInstance().getMobile();
                // This local doctorId hides the field and is the logged-in doctor's id, not the
                // team id.
                String doctorId = AppSession.doctorId;
                if(!StringUtils.isEmpty(mobile)&&!StringUtils.isEmpty(doctorId)){
                    urlStr = new StringBuffer(Config.certPath);
                    urlStr.append("doctorworkdate.html?");
                    urlStr.append("un=");
                    urlStr.append(mobile);
                    if( pwd != null ){
                        urlStr.append("&psd=");
                        urlStr.append(Uri.encode(pwd));
                    }
                    urlStr.append("&accessToken=");
                    urlStr.append(Uri.encode(LoginManager.getInstance().getAccessToken2()));
                    urlStr.append("&doctorId=");
                    urlStr.append(doctorId);
                    urlStr.append("&organId=");
                    urlStr.append(AppSession.doctor.organ);
                    urlStr.append("&name=");
                    urlStr.append(Uri.encode(AppSession.doctor.name));
                }
            }
            if (urlStr != null){
                WebViewActivity.start(getActivity(), urlStr.toString(), AppSession.doctor.name+"医生出诊时间");
            }
            return false;
        }


        // Forms and questionnaires take the same path as assessments: the JSON's assessHisId
        // decides between the unfinished form page and the server check.
        if (MessageTxtImageUtils.isFollowupForm(message)||MessageTxtImageUtils.isQuestionaire(message)) {// 随访的id id是任务id
            handleAssess(message);
            return false;
        } else if (MessageTxtImageUtils.isAssess(message)) {// 量表 自己的科室
            handleAssess(message);
            return false;
        } else if (MessageTxtImageUtils.isOtherFinishFollowup(message)) {// 量表 其他科室
            // handleOtherFinish reads the whole decoded body as JSON rather than the json query
            // parameter.
            handleOtherFinish(message);
            return false;
        } else if (MessageTxtImageUtils.isArticle(message)) {
            // path("infoId") gives an empty string when the field is missing, which
            // Integer.valueOf rejects; the catch-all then skips navigation.
            String json = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
            try {
                JsonNode serviceId = JsonParse.getInstance().jsonMapper().readTree(json);
                String articleId = serviceId.path("infoId").asText();
                ARouter.getInstance().build("/article/articleDetaile").withInt("articleId", Integer.valueOf(articleId)).withSerializable("bottomType", BottomType.None).navigation(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (MessageTxtImageUtils.isWishCards(message)) {
            String json = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
            // The json parameter is mapped straight to a WishCard with Gson and passed to the
            // blessing screen.
            WishCard wishCard = new Gson().fromJson(json, WishCard.class);
            ARouter.getInstance().build("/settings/patientbless").withSerializable("wishcard", wishCard).navigation(this);
        }
        if (MessageTxtImageUtils.isReportSuccess(message)) {
            String json = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
            try {
                JsonNode serviceId = JsonParse.getInstance().jsonMapper().readTree(json);
                // planId and teamPlanFlag come from the json parameter of the report message.
                String planId = serviceId.get("planId").asText();
                boolean teamPlanFlag = serviceId.get("teamPlanFlag").asBoolean();
                // The shared patient object is marked isFromDate before it goes to the plan
                // screen; this needs the patient loaded.
                patient.isFromDate = true;
                FollowUpPlanActivity.launchFromReport(this, planId, teamPlanFlag, true, patient);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private ActionCallbacks.FailCallback callFailListener = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int arg0, String arg1) {
            LoadingDialog.dismiss();
            ToastHolder.ToastUtil.show("呼叫失败，请重试", Config.shortDelay);
        }
    };

    /**
     * 处理随访量表的点击事件 自己科室的 id
     *
     * @param message
     */
    private boolean handleAssess(EMMessage message) {


        // Reads the json query parameter of the message URI. With no assessHisId (Jackson's path
        // gives "" for a missing field) the unfinished form page opens and true is returned;
        // otherwise queryDeleted(doctorId, assessHisId) decides: "true" opens the empty form page
        // with the title, anything else the form web page with url, title and assessHisId. That
        // branch returns false before the answer arrives.
        String json = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
        String assessHisId = "";
        try {
            if (StringUtils.isEmpty(JsonParse.getInstance().jsonMapper().readTree(json).path("assessHisId").asText())) {
                WebViewFormNotFinishActivity.start(getActivity(), JsonParse.getInstance().jsonMapper().readTree(json).path("url").asText(), "", patient);
                return true;
            }
            assessHisId = JsonParse.getInstance().jsonMapper().readTree(json).path("assessHisId").asText();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The subscription ends at DESTROY; errors and completion are ignored.
        HttpClient.getInstance().create(PatientHttpApi.class).queryDeleted(doctorId, assessHisId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<String>() {
            @Override
            public void onNext(String o) {
                handleResult(o);
            }

            public void handleResult(String s) {
                try {
                    if (s.equals("true")) {
                        FormEmptyActivity.start(ChatFollowUpActivity.this, JsonParse.getInstance().jsonMapper().readTree(json).path("title").asText());//没有量表的患者进入界面
                    } else {
                        WebViewFormActivity.start(getActivity(), JsonParse.getInstance().jsonMapper().readTree(json).path("url").asText(), JsonParse.getInstance().jsonMapper().readTree(json).path("title").asText(), JsonParse.getInstance().jsonMapper().readTree(json).path("assessHisId").asText());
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
     * 处理其他科室随访量表的点击事件
     *
     * @param message
     */
    private boolean handleOtherFinish(EMMessage message) {
        // Same flow as handleAssess, except the JSON is the whole message body, parsed as a URI
        // and decoded.
        String json = Uri.decode(Uri.parse(((EMTextMessageBody) message.getBody()).getMessage()).toString());
        String assessHisId = "";
        try {
            if (StringUtils.isEmpty(JsonParse.getInstance().jsonMapper().readTree(json).path("assessHisId").asText())) {
                WebViewFormNotFinishActivity.start(getActivity(), JsonParse.getInstance().jsonMapper().readTree(json).path("url").asText(), "", patient);
                return true;
            }
            assessHisId = JsonParse.getInstance().jsonMapper().readTree(json).path("assessHisId").asText();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance().create(PatientHttpApi.class).queryDeleted(doctorId, assessHisId).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<String>() {
            @Override
            public void onNext(String o) {
                handleResult(o);
            }

            public void handleResult(String s) {
                try {
                    if (s.equals("true")) {
                        FormEmptyActivity.start(ChatFollowUpActivity.this, JsonParse.getInstance().jsonMapper().readTree(json).path("title").asText());
                    } else {
                        WebViewFormActivity.start(getActivity(), JsonParse.getInstance().jsonMapper().readTree(json).path("url").asText(), JsonParse.getInstance().jsonMapper().readTree(json).path("title").asText(), JsonParse.getInstance().jsonMapper().readTree(json).path("assessHisId").asText());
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
     * 选择医生后的去向：0 预约，1 转诊/会诊
     */
    private int actionType;

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {

        // Every tap records the session in the static SessionInfo and clears any pending msgType.
        // Items 7, 10 and 15 open the form list with types 3, 1 and 2 plus teamId, uuid and
        // teamPatientId; 6 offers a callback call; 9 and 16 open pickers whose picks return as
        // events; 4, 5, 8, 11, 12 and 13 go through handleExtendAction. Other ids return false.
        SessionInfo.sSessionInfo = new SessionInfo(sessionId, 1);

        msgType = "";
        if (itemId == 7) {//量表的点击事件
            WriteFormlistActivity.start(getActivity(), mpiId, patientName, 3, true, null, false,teamId,uuid,teamPatientId);
            return true;
        } else if (itemId == 6) {//免费电话的点击事件
            // The dialog lists one entry, the patient's name, so which 0 is the only pick; this
            // branch needs the patient loaded.
            final List<MeetClinicDetailResponse.TargetPhone> phones = new ArrayList<>();
            String[] phoneListStrings = {patient.getPatientName()};
            MeetClinicDetailResponse.TargetPhone targetPhone = new MeetClinicDetailResponse.TargetPhone();
            targetPhone.name = patient.getPatientName();
            targetPhone.phone = patient.getMobile();
            phones.add(targetPhone);
            CustomDialog.AlertDialogBuilder dialogBuilder = new CustomDialog.AlertDialogBuilder(getActivity());
            dialogBuilder.setTitle("示例医疗免费电话");
            if (AppKey.isZlys()) {
                dialogBuilder.setTitle("平台免费电话");
            }
            dialogBuilder.setItems(phoneListStrings, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    if (which == 0) {
                        LoadingDialog.show(getActivity());
                        // The call is placed for the logged-in doctor's id and the loaded
                        // patient's mpiId, on an io thread with results on the main thread.
                        int doctorId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().doctorId.intValue();
                        // 只能传入这个消息中的MpiId，不能做替换
                        HttpClient.getInstance().create(ConsultRpcApi.class).callBackPatient(doctorId, patient.getMpiId(), 0, 0).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<String>() {
                            @Override
                            public void onNext(String o) {
                                handleResult(o);
                            }

                            /**
                             * 回调成功叫号成功后
                             * @param s
                             */
                            public void handleResult(String s) {
                                // Success closes the list dialog and the loading dialog and shows
                                // the called toast; an error only closes the dialogs.
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                LoadingDialog.dismiss();
                                ToastHolder.ToastUtil.show(getString(PatientResources.StringRes.zhuanzhen_calledpleaseaccept), Toast.LENGTH_SHORT);

                            }

                            @Override
                            public void onError(Throwable e) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                LoadingDialog.dismiss();

                            }
                        });
                    }
                }
            });
            // Not cancelable: only the 取消 button or a list pick closes the dialog.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            }).create().show();
            return true;

            // 问卷
        } else if (itemId == 10) {
            WriteFormlistActivity.start(getActivity(), mpiId, patientName, 1, true, null, false,teamId,uuid,teamPatientId);
            return true;
        } else if (itemId == 15) {
            WriteFormlistActivity.start(getActivity(), mpiId, patientName, 2, true, null, false,teamId,uuid,teamPatientId);
            return true;
        } else if (itemId == 9) {//文章的点击事件
            // The doctor's profession code is passed to the article picker; a chosen article comes
            // back as an ArticleEntry event.
            String profession = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().profession;
            ARouter.getInstance().build("/article/selectarticle").withSerializable("professionCode", profession).withSerializable("bottomeType", BottomType.SendInChat).navigation(getActivity());
            return true;
        } else if (itemId == 16)//签约服务包
        {
            ARouter.getInstance().build("/servicepack/selectlist").navigation(getActivity());
            return true;
        }

        // 大屏的 追加处理逻辑
        if (itemId == 4) {//线下预约
            Analytics.onEvent(mContext, "NRD_Consult_ClickAppoint");
            handleExtendAction("预约");
            return true;
        } else if (itemId == 5) {//开处方
            handleExtendAction("开处方");
            return true;
        } else if (itemId == 8){
            Analytics.onEvent(mContext, "NRD_Consult_ClickRecommend");
            // 推荐医生 has no case in handleExtendAction's switch, so it only goes through the
            // certificate check.
            handleExtendAction("推荐医生");
            return true;
        }else if (itemId == 11){//转诊
            Analytics.onEvent(mContext, "NRD_Consult_ClickReferral");
            handleExtendAction("转诊");
            return true;
        }else if (itemId == 12) {//检查
            handleExtendAction("检查");
            return true;
        }else if (itemId == 13){
            Analytics.onEvent(mContext, "NRD_Consult_ClickCheck");
            handleExtendAction("会诊");
            return true;
        }

        return false;
    }

    // 大屏对齐处理
    private String certificate;

    /**
     * Every action first requires a non-empty patient certificate; without one a dialog says the
     * action is blocked. 预约 sets actionType 0 and opens doctor selection with 4; 开处方 uses
     * AddRecipeService when ARouter provides one; 转诊 and 会诊 set actionType 1 and show a two-choice
     * popup; 检查 asks for confirmation first.
     */
    private void handleExtendAction(final String action) {

        if (StringUtils.isEmpty(patient.certificate)) {
            CustomDialog.showConfirm(ChatFollowUpActivity.this, "该患者还未填写身份证信息，不能" + action, null);
        } else {
            certificate = patient.certificate;
            patient.certificate = certificate;
            switch (action) {
                case "预约":
                    actionType = 0;
                    ARouter.getInstance().build("/select/main").withInt("KEY_DATA_INTEGER", Integer.valueOf(4)).navigation(getActivity());
                    break;

                case "开处方":
                    AddRecipeService recipeService = ARouter.getInstance().navigation(AddRecipeService.class);
                    if (recipeService != null) {
                        recipeService.startActivity(getActivity(), patient, false, false);
                    }
                    break;

                case "转诊":
                    actionType = 1;
                    // Two choices: the first opens doctor selection with KEY_DATA_INTEGER 1, and
                    // actionType 1 makes a later DoctorSelectListener pick go to transfer dates;
                    // the second opens a transfer application of type 2.
                    final ActionPopupWindow popupWindow = new ActionPopupWindow(getActivity(), 2);
                    popupWindow.setFirstListener(new InternalClickListener() {
                        @Override
                        public void onClickInternal(View v) {
                            popupWindow.dismiss();
                            ARouter.getInstance().build("/select/main").withInt("KEY_DATA_INTEGER", Integer.valueOf(1)).withSerializable("", patient).navigation(ChatFollowUpActivity.this.getActivity());
                        }
                    });
                    popupWindow.setSecondListener(new InternalClickListener() {
                        @Override
                        public void onClickInternal(View v) {
                            popupWindow.dismiss();
                            ARouter.getInstance().build("/transfer/transferapplication").withInt("transferType", 2).withSerializable("patient", patient).navigation(ChatFollowUpActivity.this.getActivity());
                        }
                    });
                    // 16: adjustResize
                    popupWindow.setSoftInputMode(16);
                    popupWindow.showAtLocation((View) getActivity().findViewById(PatientResources.IdRes2.fragment_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    chatFragment.getInputMenu().hideExtendMenuContainer();
                    break;

                case "会诊": {
                    actionType = 1;
                    // Same popup pattern with type 1; both choices open the consult request
                    // screen, with requestType 1 or 2.
                    final ActionPopupWindow consultPopupWindow = new ActionPopupWindow(getActivity(), 1);
                    consultPopupWindow.setFirstListener(new InternalClickListener() {
                        @Override
                        public void onClickInternal(View v) {
                            consultPopupWindow.dismiss();
                            ARouter.getInstance().build("/consult/request").withInt("requestType", Integer.valueOf(1)).withSerializable("patient", patient).navigation(ChatFollowUpActivity.this.getActivity());
                        }
                    });
                    consultPopupWindow.setSecondListener(new InternalClickListener() {
                        @Override
                        public void onClickInternal(View v) {
                            consultPopupWindow.dismiss();
                            ARouter.getInstance().build("/consult/request").withInt("requestType", Integer.valueOf(2)).withSerializable("patient", patient).navigation(ChatFollowUpActivity.this.getActivity());
                        }
                    });
                    // 16: adjustResize
                    consultPopupWindow.setSoftInputMode(16);
                    consultPopupWindow.showAtLocation((View) getActivity().findViewById(PatientResources.IdRes2.fragment_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    chatFragment.getInputMenu().hideExtendMenuContainer();
                    break;
                }

                case "检查":
                    // 是 opens ExamNavPopWindow for the patient; 否 closes the dialog and shows a
                    // notice that the order cannot be made.
                    CustomDialog.AlertDialogBuilder dialogBuilder = new CustomDialog.AlertDialogBuilder(this);
                    dialogBuilder.setMessage(Html.fromHtml("<b>请确认患者是否为复诊患者？</b><br/><br/><font color='#FF0000'>非复诊患者不能开检验检查单，开单前请确认患者为复诊患者，且咨询过程中需要有对应复诊凭证。</font>"));
                    dialogBuilder.setPositiveButton(Html.fromHtml("<font color='#3F51B5'>是</font>"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            ExamNavPopWindow.newInstance().setPatient(patient).checkPermissionAndShow();
                            arg0.dismiss();
                        }

                    }).setNegativeButton(Html.fromHtml("<font color='#818181'>否</font>"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            CustomDialog.showConfirm(ChatFollowUpActivity.this, "非复诊患者无法开检验检查单", new ConfirmListener() {

                                @Override
                                public void confirminterface() {
                                }
                            });
                        }
                    }).create().show();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public ArrayList<ChatFragment.ExtendItem> getExtendItems() {
        // Seven items always appear; the service package item is added only when
        // AppSession.showServicePackage is set.
        ArrayList<ChatFragment.ExtendItem> itemArrayList = new ArrayList<>();
        itemArrayList.add(ChatFragment.ExtendItem.TakePic);
        itemArrayList.add(ChatFragment.ExtendItem.Picture);
        itemArrayList.add(ChatFragment.ExtendItem.Phrasebook);
        itemArrayList.add(ChatFragment.ExtendItem.FOLLOWUP);
        itemArrayList.add(ChatFragment.ExtendItem.ASSESS);
        itemArrayList.add(ChatFragment.ExtendItem.QUESTIONNAIRE);
        itemArrayList.add(ChatFragment.ExtendItem.ARTICLE);
        if (AppSession.showServicePackage) {
            itemArrayList.add(ChatFragment.ExtendItem.SERVICEPACKAGE);
        }
        return itemArrayList;
    }

    @Override
    public void hideTopview() {
        // Collapses the patient panel the same way the toggle does.
        patientInfoLayout.setVisibility(View.GONE);
        toggleIcon.setImageResource(PatientResources.DrawableRes2.arrowdown);
    }

    @Override
    public void goToPhrasebook() {
        Intent intent = new Intent(this, PhrasebookActivity.class);
        // bussType goes as the Integer 2; the picked phrase returns to onActivityResult under
        // REQUEST_CODE_PHRASEBOOK.
        intent.putExtra("bussType", Integer.valueOf("2"));
        startActivityForResult(intent, ChatFragment.REQUEST_CODE_PHRASEBOOK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the phrasebook request with a non-empty phrase reaches the input
        // menu.
        if (resultCode == RESULT_OK && requestCode == ChatFragment.REQUEST_CODE_PHRASEBOOK) {
            String phrase = data.getStringExtra("phrase");
            if (!StringUtils.isEmpty(phrase)) {
                chatFragment.getInputMenu().getPrimaryMenu().onPhraseSelected(phrase);
            }
        }
    }

    /**
     * 开启随访
     */
    public void openChat() {
        // Asks the server to open the follow-up; the response handling is shared with closeChat.
        joinFollowChat(true);
    }

    /**
     * 关闭随访
     */
    public void closeChat() {
        // Sends toOpen=false; onCreate uses this to read the current state.
        joinFollowChat(false);
    }

    /**
     * Sends the acting doctor, mpiId, session and toOpen. On success it updates chatOpen (the
     * opposite of hasEnd), chatEditable and followMethod, adds the chat settings action, then
     * works out teamId, groupName and the title. Failures are ignored, leaving the previous state.
     */
    private void joinFollowChat(boolean toOpen) {
        JoinFollowChat followInfo = new JoinFollowChat();
        followInfo.doctorId = doctorId;
        followInfo.mpiId = mpiId;
        followInfo.toOpen = toOpen;
        followInfo.sessionId = sessionId;

        RequestHelper.request(followInfo, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(final Serializable domain) {
                JoinFollowChatResponse response = (JoinFollowChatResponse) domain;
                chatOpen = !response.hasEnd;
                chatEditable = response.chatEditable;
                followMethod = response.followMethod;
                if (chatOpen) {
                    if (response.chatEditable) {//是否能编辑
                        // The action count guard keeps repeated calls from adding a second
                        // settings icon while the chat is open.
                        if (mHintView.getActionBar().getActionCount() == 0) {
                            mHintView.getActionBar().addAction(new ActionbarFrameLayout.ImageAction(PatientResources.DrawableRes2.ngr_patient_chat_settings) {
                                @Override
                                public void performAction(View view) {
                                    LogUtils.i("跳转到聊天设置");
                                    // The settings screen receives the field values current at tap
                                    // time, with request code 1000.
                                    FollowUpChatSettingsActivity.start(getActivity(), groupName, sessionId, chatOpen, chatEditable, followMethod, 1000,doctorId);

                                }
                            });
                        }
                    } else {
                        hideOpenChatButton();
                        if (mHintView.getActionBar().getActionCount() == 0) {
                            mHintView.getActionBar().addAction(new ActionbarFrameLayout.ImageAction(PatientResources.DrawableRes2.ngr_patient_chat_settings) {
                                @Override
                                public void performAction(View view) {
                                    LogUtils.i("跳转到聊天设置");
                                    FollowUpChatSettingsActivity.start(getActivity(), groupName, sessionId, chatOpen, chatEditable, followMethod, 1000,doctorId);

                                }
                            });
                        }
                    }
                } else {
                    // In the ended state the settings action is added without the count guard, the
                    // open-chat bar is hidden and the input menu is shown.
                    mHintView.getActionBar().addAction(new ActionbarFrameLayout.ImageAction(PatientResources.DrawableRes2.ngr_patient_chat_settings) {
                        @Override
                        public void performAction(View view) {
                            LogUtils.i("跳转到聊天设置");
                            FollowUpChatSettingsActivity.start(getActivity(), groupName, sessionId, chatOpen, chatEditable, followMethod, 1000,doctorId);

                        }
                    });
                    hideOpenChatButton();
                    chatFragment.getInputMenu().setVisibility(View.VISIBLE);
                }
                //判断传过来的teamid是否有
                if (teamPatientId != 0 && teamPatientId != Integer.parseInt(AppSession.doctorId)){
                    if (patientName != null) {
                        groupName = patientName+"的团队随访";
                    }
                    teamId = teamPatientId;
                }else {
                    teamId = response.teamId;
                    if (patientName != null) {
                        if (response.followMethod == 2) {//团队随访
                            groupName = patientName + "的团队随访";
                        } else {
                            groupName = patientName + "的随访";
                        }
                    }
                }
                if (patientName != null) {
                    // The mobile doctor app titles the bar "<name>的会话"; other apps show groupName.
                    // A null patientName leaves groupName and the title unchanged.
                    if (AppKey.getKey() == AppKey.APP_MOBOLE_DOCTOR) {
                        mHintView.getActionBar().setTitle(patientName + "的会话");
                    } else {
                        mHintView.getActionBar().setTitle(groupName);
                    }
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String message) {
            }
        });
    }

    private void hideOpenChatButton() {
        openChatView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Handles the ids registered in initViews; the patient info, form, plan and record entries
        // read patient, so they need it loaded.
        if (v.getId() == PatientResources.IdRes2.ll_toggle) {//展开收起切换
            if (patientInfoLayout.getVisibility() == View.VISIBLE) {
                patientInfoLayout.setVisibility(View.GONE);
                toggleIcon.setImageResource(PatientResources.DrawableRes2.arrowdown);
            } else {
                patientInfoLayout.setVisibility(View.VISIBLE);
                toggleIcon.setImageResource(PatientResources.DrawableRes2.arrowup);
            }
        } else if (v.getId() == PatientResources.IdRes2.ll_patient_info) {//进入患者详情
            PatientAvatarLoader.startPatientInfoById(this, patient.getMpiId(),teamId);
        } else if (v.getId() == PatientResources.IdRes2.tv_close) {
            // Hides the state bar at once, then reports it with closeHasEnd(sessionId); the reply
            // is used only to dismiss any loading dialog.
            followupStateLayout.setVisibility(View.GONE);
            //随访结束为true的时候 进入结束随访
            HttpClient.getInstance().create(PatientHttpApi.class)
                    .closeHasEnd(sessionId)
                    .compose((RxTransformers.bindLifecycle(getActivity().bindUntilEvent(ActivityEvent.DESTROY))))
                    .subscribe(new ResponseObserver<Boolean>() {
                        @Override
                        public void onNext(Boolean o) {
                            handleResult(o);
                        }

                        public void handleResult(Boolean s) {
                            LoadingDialog.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoadingDialog.dismiss();
                        }
                    });
        } else if (v.getId() == PatientResources.IdRes2.tv_form) {//已下发列表
            WriteFormlistHistoryActivity.start(this, patient.getMpiId(), patient.getPatientName(), patient.getMobile(), 0, false,teamPatientId);
        } else if (v.getId() == PatientResources.IdRes2.tv_plan) {//已下发计划
            AllFollowUpPlanActivity.start(this, patient, true,teamPatientId);
        } else if (v.getId() == PatientResources.IdRes2.tv_electric) {//电子病历
            ElectronicMedicalRecordActivity.launch(this, patient);
        }
    }

    /**
     * 展示患者的基本信息
     */
    private void fillPatientInfo() {
        // Shows age, name, sex, payment type, avatar and tags of the loaded patient.
        Patient patientInfo = patient;
        // Age stays "0" when the birthday is missing or not in yyyy-MM-dd form, so the view reads
        // "0岁".
        String age = "0";
        try {
            age = DateUtils.calculateAge(new SimpleDateFormat("yyyy-MM-dd").parse(patientInfo.getBirthday()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ageView.setText(age + "岁");
        // The name is passed through AppUtils.truncate with a limit of 4.
        patientNameView.setText(AppUtils.truncate(patientInfo.getPatientName(), 4));
        sexView.setText(patientInfo.getPatientSexText());
        payTypeView.setText(patientInfo.getPatientTypeString());
        PatientAvatarLoader.loadPatientAvatarCorner(getActivity(), patientInfo, patientImage);
        List<RelationLabel> labels = patientInfo.getLabels();//关系标签
        // Relation labels and label names are both added when present; with neither, the tag
        // layout is emptied.
        if (CollectionUtils.isNotEmpty(labels) || CollectionUtils.isNotEmpty(patientInfo.getLabelNames())) {//标签列表
            if (CollectionUtils.isNotEmpty(labels)) {
                PublicTagHelper.showRelationLabels(tagLayout, labels);
            }
            if (CollectionUtils.isNotEmpty(patientInfo.getLabelNames())) {
                PublicTagHelper.showChatTags(tagLayout, patientInfo.getLabelNames());
            }
        } else {//标签取消
            tagLayout.removeAllViews();
        }

    }

    /**
     * Called when the load fails or yields no patient; the screen closes, since several actions
     * read patient.
     */
    private void onPatientLoadFail() {
        ToastHolder.ToastUtil.show("患者信息加载失败");
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs on every focus change, gained or lost: shows the chat guide and re-reads the follow-up
     * state with toOpen=false, refreshing tipHasEnd, chatOpen and the state bar, but not the
     * action bar or the title.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ChatGuideHelper.showChatGuide(this);
        JoinFollowChat followInfo = new JoinFollowChat();
        followInfo.doctorId = doctorId;
        followInfo.mpiId = mpiId;
        followInfo.toOpen = false;
        followInfo.sessionId = sessionId;
        RequestHelper.request(followInfo,
                new RequestHelper.ObjectSuccessCallback() {
                    @Override
                    public void onSuccess(final Serializable domain) {
                        JoinFollowChatResponse followChat = (JoinFollowChatResponse) domain;
                        tipHasEnd = followChat.tipHasEnd;
                        chatOpen = !followChat.hasEnd;
                        if (tipHasEnd) {
                            followupStateLayout.setVisibility(View.VISIBLE);
                        } else {
                            followupStateLayout.setVisibility(View.GONE);
                        }

                    }
                }, new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int errorCode, String message) {
                    }
                });
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return null;
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {

    }

    @Override
    public void onEnterToChatDetails() {

    }

}
