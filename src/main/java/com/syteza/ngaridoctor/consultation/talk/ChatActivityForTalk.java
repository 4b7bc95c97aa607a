/*
 * Runs a group discussion chat screen for doctors on top of a shared ChatFragment. It reads the
 * conversation id and inquiry id from the launching intent, builds the fragment, and stamps every
 * outgoing message with a business id, type "9", the sender's profile, a random uuid and push
 * text. Text messages are reported to the server from onSetMessageAttributes, and voice messages
 * are reported when they arrive over EventBus; both are keyed by that uuid. The action-bar title
 * is the group name plus a member count, and it is refreshed by network calls when rename or
 * membership events arrive. Extension menu items open video meeting, transfer, consultation or
 * appointment flows, and doctor picks from the shared selection screen return through
 * DoctorSelectListener and are routed by selectMode.
 */
package com.syteza.ngaridoctor.consultation.talk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.popup.ActionPopupWindow;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.consultation.ChatActivity;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.consultation.http.response.MeetingIsValid;
import com.syteza.ngaridoctor.event.GroupNameChangedEvent;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.NewInquieMessageEvent;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.request.FindDoctorByUrtId;
import com.syteza.ngaridoctor.http.request.GetGroupChatMemebersRequest;
import com.syteza.ngaridoctor.http.response.VideoCallMeetingAinemoResponse;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.publicmodule.ChatGuideHelper;
import com.syteza.ngaridoctor.publicmodule.ExamNavPopWindow;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseCallback;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.syteza.ngaridoctor.utils.PermissionHelper;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.controller.MessageStore;
import com.hyphenate.easeui.message.ConversationListManager;
import com.hyphenate.easeui.model.MessageExamination;
import com.hyphenate.easeui.ui.ChatFragment;
import com.hyphenate.easeui.ui.PhrasebookActivity;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.lidroid.xutils.util.LogUtils;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.nemo.module.BusData;
import com.normeno.nemo.module.CommonDataBean;
import com.normeno.nemo.module.EndPoint;
import com.normeno.nemo.module.Session;
import com.normeno.nemo.module.VideoBusinessType;
import com.normeno.videochat.NemoVideoActivity;
import com.normeno.videochat.VideoChatManager;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.yanzhenjie.permission.AndPermission;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.base.VoiceBean;
import eh.entity.cdr.Detail;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.ObservableSource;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.UUID;

public class ChatActivityForTalk extends SysFragmentActivity implements ChatFragment.ChatFragmentHelper
        , ChatFragment.InspectListener,ChatFragment.PhrasebookListener {
    /**
     * Points at the live screen from onCreate until onDestroy sets it back to null, so other code
     * can reach the current instance; it holds only the most recently created one.
     */
    public static ChatActivityForTalk activeInstance;
    /**
     * Conversation id taken from the "userId" extra in initRootFragment; it is the key for the
     * conversation lookup, the group requests, the message records and the video meeting busId.
     */
    String sessionId;
    /**
     * Holds the message most recently passed to onSetMessageAttributes.
     */
    EMMessage outgoingMessage;
    /**
     * Inquiry id from the "inquireId" extra; NewInquieMessageEvent replaces it and writes the new
     * value back into the intent as well.
     */
    private int inquireId;
    private int busId;//当前现在活动的消息类型的Id
    private ChatFragment chatFragment;
    private String groupName = "";//群聊的固定主体名字（在内存没有被回收的情况下）
    /**
     * Overlay inflated in onCreate, pinned to the bottom of the hint view and left hidden there.
     */
    private View maskView;
    /**
     * Created lazily on first use by getGroupChatAction, so repeated calls return the same action
     * object.
     */
    private ActionbarFrameLayout.ImageAction groupChatAction;
    /**
     * Read from the "mMeetClinicId" extra, 0 when absent, and sent with every message record
     * posted to the server.
     */
    int meetClinicId;

    /**
     * Opens the chat for the given conversation id with chat type 2, business type "9" and the
     * inquiry id; a null or empty userId launches nothing.
     */
    public static void start(Context context, String userId, int inquireId) {

        LogUtils.e("环信 ================" + userId);
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        Intent it = new Intent(context, ChatActivityForTalk.class);
        it.putExtra("userId", userId);
        it.putExtra("chatType", 2);
        it.putExtra("bussType", "9");
        it.putExtra("inquireId", inquireId);
        context.startActivity(it);

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, both gain and loss, so the guide helper is asked to show
        // each time.
        ChatGuideHelper.showChatGuide(this);
    }

    @Override
    public void onClick(View v) {
        // Tapping the rl_resume_video view brings the running video call back to the front; taps
        // on other views are ignored.
        if (v.getId() == AppResources.id.rl_resume_video) {
            NemoVideoActivity.resume();
        }

    }

    private void openInquireDetail(int inquireId2) {
        // Opens the inquiry detail page with its buttons hidden.
        ARouter.getInstance().build("/inquire/detail").withInt("ConsultId", Integer.valueOf(inquireId2)).withBoolean("needButtonHide", Boolean.valueOf(true)).navigation(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login the method stops right after super.onCreate, so the layout, EventBus
        // registration and subscriptions below are never set up.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        setContentViewWithHintActionBar(AppResources.layout.activity_fragment_container);

        meetClinicId = getIntent().getIntExtra("mMeetClinicId", 0);
        activeInstance = this;
        // Uses sessionId as filled from the intent by initRootFragment; the stored conversation's
        // last message supplies the saved group name and busId.
        EMConversation conversation = ConversationListManager.getInstance(AppBootstrap.getInstance().getAppContext()).getConversation(sessionId);
        EMMessage lastConversation = conversation.getLastMessage();//如果有对会话的名称设置，使用最新的命名，否则再用默认命名
        // busId starts as the intent's inquiry id and is then overridden by the last message's
        // "busId" attribute. For example, the attribute "57" gives 57, while a missing attribute
        // reads "0" and the check below restores inquireId. A non-numeric value is swallowed and
        // keeps the inquiry id.
        busId = inquireId;
        if (lastConversation != null) {
            groupName = lastConversation.getStringAttribute("groupName", "");
            try {
                busId = Integer.valueOf(lastConversation.getStringAttribute("busId", "0"));
            } catch (Exception e) {
            }
        }
        // Starts the asynchronous title and member request; its result later overwrites the
        // groupName read above.
        loadGroupMembers();
        if (busId == 0)
            busId = inquireId;
        LogUtils.e("sessionId :" + sessionId);
        // The overlay is added on top of the hint view content, aligned to the bottom and hidden
        // until shown.
        maskView = LayoutInflater.from(this).inflate(AppResources.layout.ngr_consult_layout_inquire_maskview, mHintView, false);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) maskView.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        maskView.setLayoutParams(layoutParams);
        mHintView.addView(maskView);
        maskView.setVisibility(View.GONE);
        // Activates the onEventMainThread handlers; they stay registered until onDestroy.
        EventBus.getDefault().register(this);
        mHintView.getActionBar().addAction(getGroupChatAction());
        // Doctor choices made on the shared selection screen come back here; the subscription ends
        // at the DESTROY event.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                dispatchDoctor(doctor);

            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
    }

    /**
     * Routes a selected doctor by selectMode. 0 (appointment, also the default) opens the
     * appointment source picker with code 4, and 1 (transfer) opens the transfer date picker with
     * ChatActivity named as the screen to clear back to. Any other value does nothing.
     */
    private void dispatchDoctor(Doctor doctor) {
        if (selectMode == 0) {
            ARouter.getInstance().build("/select/appointsource").withSerializable("KEY_DATA_SERIALIZABLE", doctor).withInt("KEY_DATA_INTEGER", Integer.valueOf(4)).navigation(getActivity());
        } else if (selectMode == 1) {
            ARouter.getInstance().build("/transfer/choosetransferdate").withSerializable("doctor", doctor).withSerializable("clearTopClassName", ChatActivity.class.getName()).navigation(getActivity());
        }
    }

    /**
     * Fetches the group title and stores it as groupName, writes it onto the conversation's last
     * message, then fetches the member list and shows the title with the count. Errors are ignored
     * and leave the title as it was.
     */
    private void loadGroupMembers() {
        HttpClient.getInstance().create(ConsultationApi.class).getGroupTitle(sessionId).flatMap(new Function<String, ObservableSource<ArrayList<Doctor>>>() {
            @Override
            public ObservableSource<ArrayList<Doctor>> apply(@NonNull String s) throws Exception {
                // Concatenating with "" turns a null title into the text "null" rather than a null
                // field.
                ChatActivityForTalk.this.groupName = "" + s;
                // setDateFormat changes the shared Config.jsonMapper for every user of that
                // mapper, not only this request.
                Config.jsonMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                if (!TextUtils.isEmpty(groupName)) {
                    EMConversation conversation = ConversationListManager.getInstance(AppBootstrap.getInstance().getAppContext()).getConversation(sessionId);
                    EMMessage lastConversation = conversation.getLastMessage();//如果有对会话的名称设置，使用最新的命名，否则再用默认命名
                    if (lastConversation != null)
                        ChatActivityForTalk.setMessageAttribute(lastConversation, "groupName", groupName);
                }
                return HttpClient.getInstance().create(ConsultationApi.class).findGroupDoctors(sessionId);
            }
        }).compose(RxTransformers.<ArrayList<Doctor>>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<Doctor>>() {
                    @Override
                    public void onNext(@NonNull ArrayList<Doctor> doctorArrayList) {
                        showDoctorCount(doctorArrayList);
                    }

                    // A null or empty list shows a count of 0.
                    public void showDoctorCount(@NonNull ArrayList<Doctor> doctorArrayList) {
                        if (CollectionUtils.isNotEmpty(doctorArrayList)) {
                            updateTitleWithCount(doctorArrayList.size());
                        } else {
                            updateTitleWithCount(0);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the video resume banner each time the screen returns, because a call may have
        // started or ended while it was hidden.
        updateVideoStateView();
    }

    private ActionbarFrameLayout.ImageAction getGroupChatAction() {
        if (groupChatAction == null)
            groupChatAction = new ActionbarFrameLayout.ImageAction(AppResources.drawable.ngr_consult_icon_groupchat) {

                @Override
                public void performAction(View view) {

                    // Opens the member list for this conversation with the current group name.
                    TalkMembersActivity.start(ChatActivityForTalk.this, sessionId, groupName);
                }
            };
        return groupChatAction;
    }

    @Override
    public Fragment initRootFragment() {
        chatFragment = new ChatFragment();
        sessionId = getIntent().getExtras().getString("userId");
        inquireId = getIntent().getIntExtra("inquireId", 0);
        final Bundle extras = getIntent().getExtras();

        // A cached inquiry Detail, when one exists for this id, is handed to the fragment as
        // "msg_detail".
        Detail detail = MessageStore.getInquireDetail(inquireId);
        if (detail != null) {
            extras.putSerializable("msg_detail", detail);
        }
        // Business type "9" and userId are written into the arguments whatever the intent carried.
        extras.putString("bussType", "9");
        LogUtils.e("---" + extras.getString("bussType"));
        extras.putString("userId", sessionId);
        chatFragment.setArguments(extras);
        // This activity serves as the chat, phrasebook and inspect listener for the fragment.
        chatFragment.setChatFragmentListener(this);
        chatFragment.setPhrasebookListener(this);
        chatFragment.setInspectListener(this);
        return chatFragment;
    }

    @Override
    public void hideTopview() {
    }

    @Override
    public void onAvatarClick(final String userId) {

        // Only ids containing "doctor" are handled. The text after "doctor_" is parsed as the user
        // id; for example, "doctor_123" gives 123, because the index of "doctor_" plus its 7
        // characters points at the digits. The suffix must be numeric, or parseInt throws.
        if (userId.contains("doctor")) {
            String urtId = userId.substring(userId.indexOf("doctor_") + 7);
            ArrayList<Integer> integers = new ArrayList<>();
            integers.add(Integer.parseInt(urtId));
            FindDoctorByUrtId findDoctorByUrtId = new FindDoctorByUrtId();
            findDoctorByUrtId.urtId = Integer.parseInt(urtId);
            // On success the returned Doctor opens the introduction page; failures are ignored.
            RequestHelper.request(findDoctorByUrtId, new RequestHelper.ObjectSuccessCallback() {
                @Override
                public void onSuccess(Serializable object) {
                    openDoctorIntro((Doctor) object);
                }

                public void openDoctorIntro(Doctor doctor) {
                    ARouter.getInstance().build("/user/doctorintroduce2")
                            .withSerializable("doctor", doctor).navigation(ChatActivityForTalk.this);
                }

            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int errorCode, String errorMsg) {

                }
            });

        }
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return null;
    }

    @Override
    public void onAvatarLongClick(String username) {
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {

    }

    /**
     * Returns true when the tap is handled as an inquiry or consultation detail or as an
     * examination report, and false otherwise. An article tap navigates but then falls through to
     * the checks below, so it returns false unless the message also matches one of those types.
     */
    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        if (MessageTxtImageUtils.isArticle(message)) {
            String jsonStr = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
            // Reads the article JSON; the article id comes from "url" when that is non-empty,
            // otherwise from "infoId". A parse or number error is printed and the tap opens
            // nothing.
            try {
                String url = JsonParse.getInstance().jsonMapper().readTree(jsonStr).path("url").asText();
                String infoId = JsonParse.getInstance().jsonMapper().readTree(jsonStr).path("infoId").asText();
                ARouter.getInstance().build("/article/articleDetaile")
                        .withInt("articleId", (StringUtils.isEmpty(url) ? Integer.valueOf(infoId) : Integer.valueOf(url)).intValue())
                        .withSerializable("bottomType", BottomType.None)
                        .navigation(this);

            } catch (Exception e) {

                e.printStackTrace();
            }

        }
        if (MessageTxtImageUtils.isDetailMessage(message) || MessageTxtImageUtils.isConsultatonDetailMessage(message)) {
            try {
                // Opens the detail page for the message's busId; a non-numeric value opens
                // nothing, yet the tap still counts as handled.
                openInquireDetail(Integer.valueOf(message.getStringAttribute("busId", "0")));
            } catch (NumberFormatException e) {

            }
            return true;

        } else if (MessageTxtImageUtils.isExamination(message)) {

            try {
                // The message JSON carries the report id and type. Type "1" opens the inspection
                // page, "2" the exam report detail and "3" the medical examination; any other type
                // navigates nowhere but still returns true.
                String reportId = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
                MessageExamination param = JsonParse.getInstance().getObjectFromJson(reportId, MessageExamination.class);
                int docId = param.labReportId;
                switch (param.rePortType) {
                    case "1":
                        ARouter.getInstance().build("/emr/inspection")
                                .withInt("docId", docId).navigation();
                        break;
                    case "2":
                        ARouter.getInstance().build("/emr/examereportdetail")
                                .withInt("docId", docId).navigation();
                        break;
                    case "3":
                        ARouter.getInstance().build("/emr/medicalexamination")
                                .withInt("docId", docId).navigation();
                        break;
                }

            } catch (NumberFormatException e) {
            }
            return true;
        }
        return false;
    }

    @Override
    public void onEnterToChatDetails() {


    }

    public void onEventMainThread(NewInquieMessageEvent event) {
        // When a new inquiry arrives for this conversation, busId and inquireId switch to it and
        // the intent extra is updated, so a fragment rebuilt through initRootFragment reads the
        // new id. Events for other conversations are ignored.
        if (event.toChatuserName.equals(sessionId)) {
            busId = event.mDetail.getId();
            inquireId = busId;
            getIntent().putExtra("inquireId", busId);
        }
    }

    /**
     * Last meeting response received over EventBus.
     */
    private VideoCallMeetingAinemoResponse meetingResponse;

    /**
     * Keeps the response and either starts the meeting or joins it, depending on its isNew flag.
     */
    public void onEventMainThread(VideoCallMeetingAinemoResponse response) {
        meetingResponse = response;
        joinVideoMeeting(response);
    }

    public void onEventMainThread(EMMessage message) {
        LogUtils.e(message.toString());
        // Voice messages posted on EventBus are recorded on the server here; text messages are
        // recorded from onSetMessageAttributes instead.
        if (message.getType() == EMMessage.Type.VOICE) {
            sendMessageRecord(message);
        }
    }


    @Override
    protected void onDestroy() {
        // Clears the static handle and the EventBus registration; the Rx and AppEventBus
        // subscriptions end through their DESTROY binding.
        super.onDestroy();
        activeInstance = null;
        EventBus.getDefault().unregister(this);

    }

    /**
     * Reports a message to the server under its "uuid" attribute, business type "9" and
     * meetClinicId. bussType 1 is plain text, 2 is a text message in image form, and 3 is voice,
     * sent as JSON holding the secret, length and remote url. Other message types go out as type 1
     * with null content, and the result and any errors are ignored.
     */
    public void sendMessageRecord(EMMessage message) {
        int bussType = 1;
        String content = null;
        if (message.getType() == EMMessage.Type.TXT) {
            if (MessageTxtImageUtils.isImage((EMTextMessageBody) message.getBody())) {
                bussType = 2;
                content = ((EMTextMessageBody) message.getBody()).getMessage();
            } else {
                content = ((EMTextMessageBody) message.getBody()).getMessage();
            }
        } else if (message.getType() == EMMessage.Type.VOICE) {
            VoiceBean voiceBean = new VoiceBean();
            EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
            Log.e("---voiceMessageBody", "" + voiceMessageBody.toString());
            Gson gson = new Gson();
            voiceBean.shareSecret = voiceMessageBody.getSecret();
            voiceBean.voiceSeconds = voiceMessageBody.getLength();
            voiceBean.fileUrl = voiceMessageBody.getRemoteUrl();
            content = gson.toJson(voiceBean);
            bussType = 3;
        }
        // The uuid comes from onSetMessageAttributes; a message without one sends an empty string.
        HttpClient.getInstance().create(ConsultationApi.class).sendDoctorMessage(message.getStringAttribute("uuid", ""), "9", meetClinicId, bussType, content)
                .compose(RxTransformers.<Boolean>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<Boolean>() {
            @Override
            public void onNext(Boolean s) {
                onSent(s);
            }

            @Override
            public void onError(Throwable e) {


            }

            public void onSent(Boolean s) {
            }

        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A clear-top intent is dropped without calling super. An intent for the same conversation
        // goes to super; for a different conversation this screen finishes and relaunches with the
        // new intent, so the fragment and fields are rebuilt for it.
        boolean clearTop = intent.getBooleanExtra("ngr_flag_clear_top", false);
        if (clearTop) {
            return;
        }
        String sessionId = intent.getStringExtra("userId");
        if (this.sessionId.equals(sessionId)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses go only to the fragment, and super is not called, so closing the screen is
        // left to the fragment.
        chatFragment.onBackPressed();
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
        // Stamps each outgoing message before it is sent. Null values, such as a missing name, are
        // skipped by setMessageAttribute, and a null photo becomes "". A fresh random uuid links
        // the chat message to its server record in sendMessageRecord.
        outgoingMessage = message;
        Doctor doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        setMessageAttribute(message, "busId", busId + "");
        setMessageAttribute(message, "busType", "9");
        setMessageAttribute(message, "avatar", doctor.getPhoto() == null ? "" : String.valueOf(doctor.getPhoto()));
        setMessageAttribute(message, "gender", doctor.getGender());
        setMessageAttribute(message, "name", doctor.getName());
        setMessageAttribute(message, "uuid", UUID.randomUUID().toString());
        Log.e("---message uuid:", message.getStringAttribute("uuid", ""));
        // Only voice messages carry the voiceSeconds attribute, taken from the body length.
        if (message.getType() == EMMessage.Type.VOICE) {
            setMessageAttribute(message, "voiceSeconds", "" + ((EMVoiceMessageBody) message.getBody()).getLength());
        }
        // The group name is attached only when it is non-empty.
        if (!TextUtils.isEmpty(groupName)) {
            setMessageAttribute(message, "groupName", groupName);
        }
        // Writes a one-field JSON object holding em_push_title with the notifier's ticker text and
        // stores it as "em_apns_ext"; if writing fails, the message goes out without that
        // attribute.
        try {
            StringWriter sw = new StringWriter();
            JsonFactory jsonF = JsonParse.getInstance().getJsonFactory();
            JsonGenerator jg = jsonF.createGenerator(sw);
            jg.writeStartObject();
            jg.writeStringField("em_push_title", EaseUI.getInstance().getNotifier().getTickerNotifyText(message));
            jg.writeEndObject();
            jg.close();
            setMessageAttribute(message, "em_apns_ext", sw.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Text messages are recorded immediately; voice messages are recorded when they arrive
        // through the EMMessage event handler.
        if (message.getType() == EMMessage.Type.TXT) {
            sendMessageRecord(message);
        }
    }


    /**
     * Ignores null values instead of setting them, so callers can pass fields that may be null;
     * any existing value under the key stays in place.
     */
    public static void setMessageAttribute(EMMessage msg, String key, String value) {
        if (value == null)
            return;
        msg.setAttribute(key, value);
    }


    @Override
    public void goToPhrasebook() {

        // Opens the phrasebook for business type 9; the chosen phrase comes back through
        // onActivityResult.
        Intent intent = new Intent(this, PhrasebookActivity.class);
        intent.putExtra("bussType", Integer.valueOf("9"));
        startActivityForResult(intent, ChatFragment.REQUEST_CODE_PHRASEBOOK);
    }

    /**
     * Set by extension items 4 (to 0) and 11 (to 1) before the doctor selection screen opens, and
     * read by dispatchDoctor when the choice comes back.
     */
    private int selectMode;

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        // 14: video meeting
        if (itemId == 14) {
            // The loading dialog is dismissed in both the success and the error callback.
            LoadingDialog.show(this);
            HttpClient.getInstance().create(ConsultationApi.class)
                    .checkDiscussionMeetingValid(sessionId)
                    .compose(RxTransformers.<ResponseWraper<MeetingIsValid>>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new ResponseCallback<MeetingIsValid>() {

                        @Override
                        public void onSuccess(final MeetingIsValid meetingIsValid) {
                            LoadingDialog.dismiss();
                            // A null result means no meeting is open for this group, so the doctor
                            // invitation screen opens to start one. On the permission-request
                            // path, the invitation opens when the callback fires, whatever flag it
                            // receives.
                            if (meetingIsValid == null) {
                                if (!AndPermission.hasPermission(ChatActivityForTalk.this, PermissionHelper.VIDEO_PERMISSIONS)) {
                                    PermissionHelper.request(PermissionHelper.VIDEO_PERMISSIONS).with(getActivity()).callback(new PermissionHelper.Callback() {
                                        @Override
                                        public void call(Boolean aBoolean) {
                                            InviteDoctorForTalkActivity.start(ChatActivityForTalk.this, sessionId);
                                        }
                                    }).start();
                                } else {
                                    InviteDoctorForTalkActivity.start(ChatActivityForTalk.this, sessionId);
                                }
                            } else {
                                // A meeting already exists. If a talk-type call is running, it is
                                // resumed; otherwise a dialog offers to join, and joining goes
                                // ahead only once the video permissions are granted.
                                if (VideoChatManager.getInstance().session.isCalling() && ConnectionInfo.BussType.TYPE_TALK == VideoChatManager.getInstance().session.getConnectionInfo().bussType) {//正在通话中
                                    NemoVideoActivity.resume();
                                } else {//未在通话中
                                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ChatActivityForTalk.this);
                                    builder.setTitle(getString(AppResources.string.ngr_consult_join_video_title_hint));
                                    builder.setPositiveButton(getString(AppResources.string.ngr_consult_join),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();

                                                    if (!AndPermission.hasPermission(ChatActivityForTalk.this, PermissionHelper.VIDEO_PERMISSIONS)) {
                                                        PermissionHelper.request(PermissionHelper.VIDEO_PERMISSIONS).with(getActivity()).callback(new PermissionHelper.Callback() {
                                                            @Override
                                                            public void call(Boolean aBoolean) {
                                                                if (Boolean.TRUE.equals(aBoolean)) {
                                                                    startVideoCall(meetingIsValid.meetingNumber, meetingIsValid.password);
                                                                }
                                                            }
                                                        }).start();
                                                    } else {
                                                        startVideoCall(meetingIsValid.meetingNumber, meetingIsValid.password);
                                                    }
                                                }

                                            });

                                    Spanned text = Html.fromHtml("<font color='#7C7C7C'>取消</font>");
                                    // The grey negative button only dismisses the dialog.
                                    builder.setNegativeButton(
                                            text,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .create().show();
                                }
                            }

                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            LoadingDialog.dismiss();

                        }
                    });
            return true;

        }
        // 11: transfer
        else if (itemId == 11) {

            // The first transfer option selects a doctor with selection code 1, and the pick
            // returns to dispatchDoctor under selectMode 1; the second option opens a transfer
            // application with transferType 2.
            this.selectMode = 1;
            final ActionPopupWindow actionPopupWindow = new ActionPopupWindow(getActivity(), 2);
            actionPopupWindow.setFirstListener(new InternalClickListener() {
                @Override
                public void onClickInternal(View v) {
                    actionPopupWindow.dismiss();
                    ARouter.getInstance().build("/select/main").withInt("KEY_DATA_INTEGER", Integer.valueOf(1)).navigation(getActivity());
                }

            });
            actionPopupWindow.setSecondListener(new InternalClickListener() {
                @Override
                public void onClickInternal(View v) {
                    actionPopupWindow.dismiss();
                    ARouter.getInstance().build("/transfer/transferapplication").withInt("transferType", 2).navigation(getActivity());

                }
            });

            actionPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            actionPopupWindow.showAtLocation((View) getActivity().findViewById(AppResources.id.fragment_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // Closes the extension panel so that only the popup remains open.
            chatFragment.getInputMenu().hideExtendMenuContainer();
            return true;


        // 13: consultation
        } else if (itemId == 13) {
            // Both consultation options open the consult request page, differing only in
            // requestType 1 or 2.
            final ActionPopupWindow actionPopupWindow = new ActionPopupWindow(getActivity(), 1);
            actionPopupWindow.setFirstListener(new InternalClickListener() {
                @Override
                public void onClickInternal(View v) {
                    actionPopupWindow.dismiss();
                    ARouter.getInstance().build("/consult/request").withInt("requestType", 1).navigation(getActivity());

                }

            });
            actionPopupWindow.setSecondListener(new InternalClickListener() {
                @Override
                public void onClickInternal(View v) {
                    actionPopupWindow.dismiss();
                    ARouter.getInstance().build("/consult/request").withInt("requestType", 2).navigation(getActivity());

                }
            });

            actionPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            actionPopupWindow.showAtLocation((View) getActivity().findViewById(AppResources.id.fragment_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            chatFragment.getInputMenu().hideExtendMenuContainer();
            return true;

        // 4: appointment
        }         else if(itemId== 4){
            // selectMode 0 makes dispatchDoctor open the appointment source picker once a doctor
            // is chosen.
            this.selectMode = 0;
            ARouter.getInstance().build("/select/main").withInt("KEY_DATA_INTEGER", Integer.valueOf(4)).navigation(getActivity());

            return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful phrasebook result is handled; a non-empty phrase is placed into the
        // input menu.
        if (resultCode == Activity.RESULT_OK && requestCode == ChatFragment.REQUEST_CODE_PHRASEBOOK) {
            String phrase = data.getStringExtra("phrase");
            if (!StringUtils.isEmpty(phrase)) {
                chatFragment.getInputMenu().getPrimaryMenu().onPhraseSelected(phrase);
            }
        }
    }

    public void onEventMainThread(ModifyTalkNameEvent event) {
        // An empty name is ignored. Otherwise the title first shows the bare name and is then
        // replaced by the name plus the count once the member list returns.
        if (!StringUtils.isEmpty(event.groupName)) {
            groupName = event.groupName;
            mHintView.getActionBar().setTitle(groupName);
            GetGroupChatMemebersRequest getGroupChatMemebersRequest = new GetGroupChatMemebersRequest();
            getGroupChatMemebersRequest.groupId = this.sessionId;
            Config.jsonMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
            HttpClient.getInstance().create(ConsultationApi.class).findGroupDoctors(sessionId).compose(RxTransformers.<ArrayList<Doctor>>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new ResponseObserver<ArrayList<Doctor>>() {
                        @Override
                        public void onNext(@NonNull ArrayList<Doctor> doctorArrayList) {
                            showDoctorCount(doctorArrayList);
                        }

                        public void showDoctorCount(@NonNull ArrayList<Doctor> doctorArrayList) {
                            if (CollectionUtils.isNotEmpty(doctorArrayList)) {
                                updateTitleWithCount(doctorArrayList.size());
                            } else {
                                updateTitleWithCount(0);
                            }
                        }


                        @Override
                        public void onError(@NonNull Throwable e) {
                        }
                    });
        }
    }

    /**
     * Member changes re-fetch the list and refresh the count in the title, keeping the current
     * groupName.
     */
    public void onEventMainThread(ChangeTalkMembersEvent event) {

        Config.jsonMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        HttpClient.getInstance().create(ConsultationApi.class).findGroupDoctors(sessionId).compose(RxTransformers.<ArrayList<Doctor>>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<Doctor>>() {
                    @Override
                    public void onNext(@NonNull ArrayList<Doctor> doctorArrayList) {
                        showDoctorCount(doctorArrayList);
                    }

                    public void showDoctorCount(@NonNull ArrayList<Doctor> doctorArrayList) {
                        if (CollectionUtils.isNotEmpty(doctorArrayList)) {
                            updateTitleWithCount(doctorArrayList.size());
                        } else {
                            updateTitleWithCount(0);
                        }
                    }


                    @Override
                    public void onError(@NonNull Throwable e) {
                    }
                });


    }

    /**
     * Names longer than 8 characters keep their first 7 characters followed by "...". For example,
     * "ABCDEFGHIJ" with 5 members shows "ABCDEFG...(5)", while the 8-character "ABCDEFGH" shows
     * "ABCDEFGH(5)". groupName must not be null; it starts as "".
     */
    private void updateTitleWithCount(int count) {
        if (groupName.length() > 8)
            mHintView.getActionBar().setTitle(groupName.substring(0, 7).concat("..." + "(" + count + ")"));
        else
            mHintView.getActionBar().setTitle(groupName.concat("(" + count + ")"));
    }

    public void onEventMainThread(ArticleEntry event) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("title", event.title);
        jsonObject.addProperty("url", event.id);
        jsonObject.addProperty("msgType", "93");
        jsonObject.addProperty("desc", event.describe);
        jsonObject.addProperty("imgUrl", event.thumb);
        jsonObject.addProperty("golink", event.golink);
        jsonObject.addProperty("isvideo", event.isvideo);
        jsonObject.addProperty("infoId", event.id);
        String json = jsonObject.toString();
        Uri uri = new Uri.Builder().scheme("text").authority("article")
                .appendQueryParameter("json", json).build();
        String uriStr = uri.toString();
        chatFragment.sendTextMessage(uriStr);

    }

    /**
     * For a new meeting, each target becomes an EndPoint built from its login id, token id and
     * doctor id. The business data carries this doctor's name, id, photo and title, the room
     * number and password, and the session id. An existing meeting is joined directly by its
     * number and password.
     */
    private void joinVideoMeeting(VideoCallMeetingAinemoResponse response) {
        final VideoCallMeetingAinemoResponse.Detail detail = response.detail;
        final String meetingNumber = detail.meetingNumber;
        if (response.isNew) {
            final ArrayList<EndPoint> endPoints = new ArrayList<>();
            for (VideoCallMeetingAinemoResponse.Param param : response.targets) {

                endPoints.add(new EndPoint(param.loginId, String.valueOf(param.tokenId), String.valueOf(param.doctorId)));
            }
            final CommonDataBean commonData = new CommonDataBean();
            commonData.type = VideoBusinessType.TALK.getType();
            commonData.busId = String.valueOf(sessionId);
            BusData busData = new BusData();
            busData.doctorName = AppSession.doctor.getName();
            busData.doctorId = AppSession.doctorId;
            busData.avatar = String.valueOf(AppSession.doctor.getPhoto());
            busData.roomNumber = meetingNumber;
            busData.session = new Session();
            busData.session.id = String.valueOf(sessionId);
            busData.roomPwd = detail.password;
            busData.proTitleText = AppSession.doctor.proTitleText;

            commonData.busData = busData;
            // The busy check runs after the data is built; while a call is running, a toast is
            // shown and nothing starts.
            if (VideoChatManager.getInstance().session.isCalling()) {
                ToastUtil.show(AppResources.string.ngr_consult_toast_videochating_retry, Toast.LENGTH_SHORT);
                return;
            }
            // The session is marked as calling before the video screen opens, so a second request
            // in the meantime hits the busy check above.
            VideoChatManager.getInstance().session.setCalling(true);


            NemoVideoActivity.start(ChatActivityForTalk.this,
                    new NemoVideoActivity.OnReadyListener() {
                        @Override
                        public void onReady() {
                            // The meeting starts only once the video activity reports that it is
                            // ready.
                            VideoChatManager.getInstance().session.startMeeting(AppSession.doctor.getName(), detail.meetingNumber, detail.password, endPoints, commonData, ConnectionInfo.BussType.TYPE_TALK);
                        }
                    });
            return;

        } else {// an existing meeting is joined directly
            startVideoCall(detail.meetingNumber, detail.password);
        }

    }

    /**
     * Joins an existing talk meeting once the video screen is ready. While another call is marked
     * active it is refused with a toast; otherwise the session is marked as calling first.
     */
    private void startVideoCall(final String meetingNumber, final String password) {

        if (VideoChatManager.getInstance().session.isCalling()) {
            ToastUtil.show(AppResources.string.ngr_consult_toast_videochating_retry, Toast.LENGTH_SHORT);
            return;
        }
        VideoChatManager.getInstance().session.setCalling(true);
        final CommonDataBean commonData = new CommonDataBean();
        commonData.type = VideoBusinessType.TALK.getType();
        commonData.busId = String.valueOf(sessionId);


        NemoVideoActivity.start(ChatActivityForTalk.this,
                new NemoVideoActivity.OnReadyListener() {
                    @Override
                    public void onReady() {
                        VideoChatManager.getInstance().session.joinMeeting(AppSession.doctor.getName(), meetingNumber, password, commonData, ConnectionInfo.BussType.TYPE_TALK);
                    }
                });
    }

    private void updateVideoStateView() {
        // The resume banner shows only when a talk-type call is running for this conversation (its
        // busId equals sessionId) and the video activity state is not -1; otherwise it is hidden.
        if (VideoChatManager.getInstance().session.isCalling() && ConnectionInfo.BussType.TYPE_TALK == VideoChatManager.getInstance().session.getConnectionInfo().bussType && this.sessionId.equals(VideoChatManager.getInstance().session.getConnectionInfo().busId) && NemoVideoActivity.activityState != -1) {

            chatFragment.getTalkVideoStateView().setVisibility(View.VISIBLE);
            chatFragment.getTalkVideoStateView().setOnClickListener(mNoDoubleClickListener);

        } else {
            chatFragment.getTalkVideoStateView().setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(InformRefreshEvent informRefreshEvent) {
        // Refresh events re-check whether the resume banner should show.
        updateVideoStateView();
    }

    public void onEventMainThread(GroupNameChangedEvent event) {
        // A group name change reloads both the title and the member count from the server.
        loadGroupMembers();
    }

    @Override
    public void goToInspect() {
        // Shows the exam navigation popup after its permission check and closes the extension
        // panel.
        ExamNavPopWindow examNavPopWindow = ExamNavPopWindow.newInstance();
        examNavPopWindow.checkPermissionAndShow();
        chatFragment.getInputMenu().hideExtendMenuContainer();
    }

    @Override
    public ArrayList<ChatFragment.ExtendItem> getExtendItems() {
        // Offers TakePic, Picture, VideoChat, Transfer and Consult, in that order; item id 4,
        // which onExtendMenuItemClick also handles, is not in this list.
        ArrayList<ChatFragment.ExtendItem> items = new ArrayList<ChatFragment.ExtendItem>();
        items.add(ChatFragment.ExtendItem.TakePic);
        items.add(ChatFragment.ExtendItem.Picture);
        items.add(ChatFragment.ExtendItem.VideoChat);
        items.add(ChatFragment.ExtendItem.Transfer);
        items.add(ChatFragment.ExtendItem.Consult);
        return items;
    }
}
