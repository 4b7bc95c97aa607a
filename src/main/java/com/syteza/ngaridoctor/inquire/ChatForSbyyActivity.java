/*
 * Runs a doctor's follow-up chat with one patient session on top of the EaseUI ChatFragment,
 * acting as its helper and phrasebook listener. On creation it recovers the group title and
 * patient mpi from the last stored message, registers for EventBus events and asks the server
 * whether the chat is still open. That answer decides whether the end-chat action, the reopen bar
 * or the input menu are shown. Outgoing messages get doctor, session and push attributes in
 * onSetMessageAttributes, and text and voice messages are mirrored to the server with a numeric
 * type code. Follow-up forms, assessments and articles travel as text messages holding a URI whose
 * json query parameter carries the payload, and bubble clicks parse that payload to open a web
 * page or article screen.
 */
package com.syteza.ngaridoctor.inquire;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.SendFollowupEvent;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.request.DoctorSendMsgFollowup;
import com.syteza.ngaridoctor.http.request.JoinFollowChat;
import com.syteza.ngaridoctor.http.response.JoinFollowChatResponse;
import com.syteza.ngaridoctor.http.response.OverFollowChat;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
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
import com.lidroid.xutils.util.LogUtils;
import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;
import eh.entity.base.VoiceBean;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.UUID;

public class ChatForSbyyActivity extends SysFragmentActivity implements ChatFragment.ChatFragmentHelper, ChatFragment.PhrasebookListener {

    /**
     * True while the server reports the session as not ended; set from joinChat's response and
     * cleared when closeChat succeeds.
     */
    boolean chatActive;
    /**
     * Title such as "<patient>的咨询"; recovered from the last message or rebuilt by joinChat, and
     * written onto outgoing messages.
     */
    private String groupName;
    String patientName;
    /**
     * Chat user id from the intent's userId extra; keys the local conversation and is sent as
     * busId and toChatUsername.
     */
    public String sessionId;
    String mpiId;
    ChatFragment chatFragment;
    View openInquireView;
    /**
     * Last payload JSON built for a follow-up, assessment or article message.
     */
    private String eventJson;

    /**
     * Team id copied from the latest joinChat response.
     */
    private int teamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a login, setup stops here: no layout, no EventBus registration and no chat
        // check.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }

        setContentViewWithHintActionBar(R.layout.activity_fragment_container);


        // Reads the conversation keyed by sessionId, which initRootFragment takes from the userId
        // extra; the last message's groupName and patientMpiID attributes, as written by
        // onSetMessageAttributes, restore the title and mpi.
        EMConversation conversation = EaseUI.getConversation(sessionId);
        EMMessage message = conversation.getLastMessage();
        if (message != null) {
            String name = message.getStringAttribute("groupName", "");
            if (!TextUtils.isEmpty(name)) {
                groupName = name;
                // Strips the suffix joinChat appends to get the patient name: a team title drops
                // its last five characters, others their last three; e.g. "张三的团队咨询" (7 chars)
                // gives "张三", and "张三的咨询" (5 chars) also gives "张三".
                if (groupName.length() >= 4) {
                    // 去掉和患者的
                    if (name.contains("团队")) {
                        patientName = name.substring(0, name.length() - 5);
                    } else {
                        patientName = name.substring(0, name.length() - 3);
                    }
                }
            }

            String mpi = message.getStringAttribute("patientMpiID", "");
            if (!TextUtils.isEmpty(mpi)) {
                mpiId = mpi;
            }
        }

        // Registers the onEventMainThread handlers below, so follow-up, article and EMMessage
        // events arrive on the main thread; unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // Queries the session state without asking the server to reopen it.
        checkChat();


        // Inflating against mHintView without attaching gives the view FrameLayout params, which
        // the cast below relies on to pin the bar to the bottom.
        openInquireView = LayoutInflater.from(this).inflate(R.layout.ngr_inquire_view_open_inquire_chat, mHintView, false);
        openInquireView.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                // 重新开启咨询
                openChat();
            }
        });
        FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) openInquireView.getLayoutParams();
        lps.gravity = Gravity.BOTTOM;
        openInquireView.setLayoutParams(lps);

        mHintView.addView(openInquireView);
        // 默认隐藏的
        this.openInquireView.setVisibility(View.GONE);
    }


    public void onEventMainThread(SendFollowupEvent event) {
        if (ActivityNavigator.isOpen("ChatFollowUpActivity")) {//如果是当前查看的评估表则抛弃；
            return;
        }


        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("title", event.assessName);
        jsonObject.addProperty("url", event.url);
        jsonObject.addProperty("msgType", event.msgType);
        eventJson = jsonObject.toString();
        Uri.Builder builder = new Uri.Builder().scheme("text").authority(event.msgType.equals("91") ? "followupmeun" : "assess");
        String uri = builder
                .appendQueryParameter("json", eventJson)
                .build()
                .toString();
        // Sent as a plain text message whose body is the whole URI string.
        chatFragment.sendTextMessage(uri);
    }

    /**
     * 推送文章
     */
    public void onEventMainThread(ArticleEntry articleEntry) {

        if (ActivityNavigator.isOpen("ChatFollowUpActivity")) {//如果是当前查看的评估表则抛弃；
            return;
        }


        // Article messages use msgType "93" and put the article id in url; onMessageBubbleClick
        // later turns that url back into an int articleId, so it has to stay numeric.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("title", articleEntry.title);
        jsonObject.addProperty("url", articleEntry.id);
        jsonObject.addProperty("msgType", "93");
        jsonObject.addProperty("desc", articleEntry.describe);
        jsonObject.addProperty("imgUrl", articleEntry.thumb);
        jsonObject.addProperty("golink", articleEntry.golink);
        jsonObject.addProperty("isvideo", articleEntry.isvideo);
        //文章id
        jsonObject.addProperty("infoId", articleEntry.id);

        eventJson = jsonObject.toString();
        Uri.Builder builder = new Uri.Builder().scheme("text").authority("article");
        String uri = builder
                .appendQueryParameter("json", eventJson)
                .build()
                .toString();
        chatFragment.sendTextMessage(uri);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the subscriber registered in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Fragment initRootFragment() {
        // Builds the root fragment; requires the launching intent to carry extras, and hands all
        // of them to ChatFragment as its arguments.
        chatFragment = new ChatFragment();
        Bundle bundle = getIntent().getExtras();
        sessionId = bundle.getString("userId");
        patientName = getIntent().getStringExtra("patientName");
        mpiId = getIntent().getStringExtra("mpiId");
        chatFragment.setArguments(getIntent().getExtras());
        chatFragment.setChatFragmentListener(this);
        this.chatFragment.setPhrasebookListener(this);
        return chatFragment;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 保证只有一个聊天页面
        String username = intent.getStringExtra("userId");
        // A chat for another user finishes this screen and starts a fresh one from the intent
        // instead of reusing it.
        if (sessionId.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // Back handling is left entirely to ChatFragment; the activity's own back behaviour is not
        // invoked here.
        chatFragment.onBackPressed();
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
        // Voice length is stored as a string under voiceSeconds.
        if (message.getType() == EMMessage.Type.VOICE) {
            setMessageAttribute(message, "voiceSeconds", "" + ((EMVoiceMessageBody) message.getBody()).getLength());
        }
        // Assumes the session holds a logged-in doctor profile with its photo, gender and name.
        Doctor doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();

        setMessageAttribute(message, "busId", sessionId);//会话ID
        setMessageAttribute(message, "patientMpiID", mpiId);//患者mpi
        setMessageAttribute(message, "groupName", groupName);//群组名称
        //会话类型
        setMessageAttribute(message, "busType", "6");
        setMessageAttribute(message, "avatar", (doctor.getPhoto() == null) ? "" : String.valueOf(doctor.getPhoto()));
        setMessageAttribute(message, "gender", doctor.getGender());
        setMessageAttribute(message, "name", doctor.getName());
        // A fresh uuid per message; sendMessageFollowup copies it so the server record can be
        // matched to this message.
        setMessageAttribute(message, "uuid", UUID.randomUUID().toString());
        setMessageAttribute(message, "roleType", "1");//医生角色

        if (!TextUtils.isEmpty(groupName))
            setMessageAttribute(message, "groupName", groupName);
        // Builds em_apns_ext as a one-field JSON object {"em_push_title": ticker text}; if writing
        // fails, the message simply goes without it.
        try {
            StringWriter stringWriter = new StringWriter();
            JsonGenerator gen = JsonParse.getInstance().getJsonFactory().createGenerator(stringWriter);
            gen.writeStartObject();
            gen.writeStringField("em_push_title", EaseUI.getInstance().getNotifier().getTickerNotifyText(message));
            gen.writeEndObject();
            gen.close();
            setMessageAttribute(message, "em_apns_ext", stringWriter.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Text messages are mirrored to the server right away; voice messages are mirrored from
        // onEventMainThread(EMMessage) instead.
        if (message.getType() == EMMessage.Type.TXT) {
            sendMessageFollowup(message);
        }

    }

    /**
     * Receives EMMessage events from the EventBus; only voice messages are mirrored from here,
     * other types are just logged.
     */
    public void onEventMainThread(EMMessage message) {
        LogUtils.e(message.toString());

        if (message.getType() == EMMessage.Type.VOICE) {
            sendMessageFollowup(message);
        }
    }

    /**
     * Mirrors one chat message to the server as DoctorSendMsgFollowup with a type code and JSON:
     * voice is 3; text is checked in order as follow-up form 91, image 2, article 93, assessment
     * 92, else plain text 1, and the first match wins. The response and any failure are ignored.
     */
    public void sendMessageFollowup(EMMessage message) {
        DoctorSendMsgFollowup sendMsgFollowup = new DoctorSendMsgFollowup();
        if (message.getType() == EMMessage.Type.VOICE) {

            // Voice payload is the secret, length and remote URL, serialised by Gson.
            VoiceBean voiceBean = new VoiceBean();
            EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
            Log.e("---voiceMessageBody", "" + voiceMessageBody.toString());
            voiceBean.shareSecret = voiceMessageBody.getSecret();
            voiceBean.voiceSeconds = voiceMessageBody.getLength();
            voiceBean.fileUrl = voiceMessageBody.getRemoteUrl();
            String msgJson = new Gson().toJson(voiceBean);
            sendMsgFollowup.json = msgJson.toString();
            sendMsgFollowup.msgType = "3";
        } else if (message.getType() == EMMessage.Type.TXT) {
            String type = "1";
            String message1 = "";
            // URI-based messages send the decoded json query parameter, not the raw URI text.
            if (MessageTxtImageUtils.isFollowupForm(message)) {
                type = "91";
                Uri uri = MessageTxtImageUtils.getUri(message);
                String json = MessageTxtImageUtils.getJsonParam(uri);
                message1 = Uri.decode(json);
            } else if (MessageTxtImageUtils.isImage((EMTextMessageBody) message.getBody())) {
                type = "2";
                message1 = ((EMTextMessageBody) message.getBody()).getMessage();
            } else if (MessageTxtImageUtils.isArticle(message)) {
                type = "93";
                Uri uri = MessageTxtImageUtils.getUri(message);
                String json = MessageTxtImageUtils.getJsonParam(uri);
                message1 = Uri.decode(json);
            } else if (MessageTxtImageUtils.isAssess(message)) {
                type = "92";
                Uri uri = MessageTxtImageUtils.getUri(message);
                String json = MessageTxtImageUtils.getJsonParam(uri);
                message1 = Uri.decode(json);
            } else {
                type = "1";
                message1 = ((EMTextMessageBody) message.getBody()).getMessage();
            }
            sendMsgFollowup.msgType = type;
            sendMsgFollowup.json = message1;

        }
        //类型  1普通文本 2图片  3语音

        sendMsgFollowup.doctorId = Integer.parseInt(AppSession.doctorId);
        // Takes the uuid set in onSetMessageAttributes; empty if the message has none.
        sendMsgFollowup.uuid = message.getStringAttribute("uuid", "");
        sendMsgFollowup.toChatUsername = sessionId;

        RequestHelper.request(sendMsgFollowup, new RequestHelper.StringCallback() {

            @Override
            public void onSuccess(String s) {
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int i, String s) {
            }
        });
    }

    /**
     * 值为空时不设置该属性
     */
    public static void setMessageAttribute(EMMessage messrmg, String key, String value) {
        // Only null is skipped; an empty string is still written as the attribute.
        if (value == null)
            return;
        messrmg.setAttribute(key, value);
    }


    @Override
    public void onAvatarClick(String username) {
        // Only usernames containing "patient" open a profile.
        if (!username.contains("patient")) {
            return;
        }

        EaseUser user = EaseUserUtils.getUserInfo(username);
        String localMpi = user.getPatientMpiID();
        String senderMpi = user.getSenderMpiID();
        // Opens the sender's profile when the sender mpi differs from the session patient's,
        // otherwise the session patient's own.
        if (localMpi.equals(senderMpi)) {
            PatientAvatarLoader.startPatientInfo(this, localMpi, false);
        } else {
            PatientAvatarLoader.startPatientInfo(this, senderMpi, false);
        }

    }

    @Override
    public void onAvatarLongClick(String username) {

    }

    @Override
    public boolean onMessageBubbleClick(EMMessage chatMessage) {
        // Follow-up forms and assessments both open their payload's url in a WebView with an empty
        // title; a payload that fails to parse is logged and ignored.
        if (MessageTxtImageUtils.isFollowupForm(chatMessage)) {
            Uri uri = MessageTxtImageUtils.getUri(chatMessage);
            String jsonParam = MessageTxtImageUtils.getJsonParam(uri);
            try {
                JsonNode jsonNode = JsonParse.getInstance().jsonMapper().readTree(jsonParam);
                String url = jsonNode.path("url").asText();
                WebViewActivity.start(getActivity(), url, "");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (MessageTxtImageUtils.isAssess(chatMessage)) {
            Uri uri = MessageTxtImageUtils.getUri(chatMessage);
            String jsonParam = MessageTxtImageUtils.getJsonParam(uri);
            try {
                JsonNode jsonNode = JsonParse.getInstance().jsonMapper().readTree(jsonParam);
                String url = jsonNode.path("url").asText();
                WebViewActivity.start(getActivity(), url, "");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        //优文文章
        if (MessageTxtImageUtils.isArticle(chatMessage)) {
            final Uri uri = MessageTxtImageUtils.getUri(chatMessage);
            String jsonParam = MessageTxtImageUtils.getJsonParam(uri);

            try {
                JsonNode jsonNode = JsonParse.getInstance().jsonMapper().readTree(jsonParam);
                String url = jsonNode.path("url").asText();
                // The url field holds the article id; Integer.valueOf throws on a non-numeric
                // value, which the broad catch absorbs.
                ARouter.getInstance().build("/article/articleDetaile")
                        .withInt("articleId", Integer.valueOf(url)).withSerializable("", BottomType.None).navigation(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Returns false whichever branch ran.
        return false;
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage chatMessage) {

    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        return false;
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return null;
    }

    @Override
    public void onEnterToChatDetails() {

    }

    @Override
    public ArrayList<ChatFragment.ExtendItem> getExtendItems() {
        // Input extension menu: take photo, pick picture and phrasebook, in that order.
        ArrayList<ChatFragment.ExtendItem> itemList = new ArrayList<>();
        itemList.add(ChatFragment.ExtendItem.TakePic);
        itemList.add(ChatFragment.ExtendItem.Picture);
        itemList.add(ChatFragment.ExtendItem.Phrasebook);
        return itemList;
    }

    @Override
    public void hideTopview() {
        // 不隐藏
    }

    @Override
    public void goToPhrasebook() {
        Intent intentToPhrasebook = new Intent(this, PhrasebookActivity.class);
        // bussType 2 is passed as a boxed Integer; the chosen phrase comes back through
        // onActivityResult.
        intentToPhrasebook.putExtra("bussType", Integer.valueOf("2"));
        startActivityForResult(intentToPhrasebook, ChatFragment.REQUEST_CODE_PHRASEBOOK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed phrasebook result is handled, and only a non-empty phrase is inserted
        // into the input bar.
        if (resultCode == Activity.RESULT_OK && requestCode == ChatFragment.REQUEST_CODE_PHRASEBOOK) {
            String selectedPhrase = data.getStringExtra("phrase");
            if (!StringUtils.isEmpty(selectedPhrase)) {
                chatFragment.getInputMenu().getPrimaryMenu().onPhraseSelected(selectedPhrase);
            }
        }
    }


    /**
     * 结束聊天
     */
    public void closeChat() {
        // Ends the session on the server; only on success does the UI switch to the ended state,
        // removing the end-chat action and showing the reopen bar, while a failure leaves the
        // screen unchanged.
        OverFollowChat overFollowChat = new OverFollowChat();
        overFollowChat.sessionId = this.sessionId;
        RequestHelper.request(overFollowChat, new RequestHelper.StringCallback() {
            @Override
            public void onSuccess(String s) {
                chatActive = false;
                mHintView.getActionBar().removeAllActions();
                // 显示重新开启咨询view
                showOpenInquireView();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorId, String msg) {

            }
        });
    }

    /**
     * 打开咨询
     */
    public void openChat() {
        // toOpen true asks the server to reopen the session; the shared response handling then
        // refreshes the UI.
        joinChat(true);
    }

    public void checkChat() {
        joinChat(false);
    }

    /**
     * Sends doctor id, patient mpi, session id and toOpen, then drives the UI from the response:
     * not ended plus editable shows the end-chat action; ended plus editable shows the reopen bar;
     * ended and not editable hides both the bar and the input menu. Failures are ignored.
     */
    private void joinChat(boolean toOpen) {
        JoinFollowChat joinFollowChat = new JoinFollowChat();
        joinFollowChat.doctorId = AppSession.doctorId;
        joinFollowChat.mpiId = this.mpiId;
        joinFollowChat.toOpen = toOpen;
        joinFollowChat.sessionId = sessionId;
        RequestHelper.request(joinFollowChat, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                JoinFollowChatResponse response = (JoinFollowChatResponse) result;
                chatActive = !response.hasEnd;
                if (chatActive) {
                    // 如果是活动中
                    if (response.chatEditable) {
                        // 显示结束咨询按钮
                        if (mHintView.getActionBar().getActionCount() == 0) {
                            // The count check stops repeated calls, e.g. reopening after
                            // closeChat, from adding a second end-chat action.
                            mHintView.getActionBar().addAction(new ActionbarFrameLayout.TextAction("结束咨询") {

                                @Override
                                public void performAction(View view) {
                                    // 确认是否要结束聊天
                                    confirmEndChat();
                                }
                            });
                        }

                    }
                    hideOpenInquireView();
                } else {
                    if (response.chatEditable) {
                        // 显示重新开启咨询view
                        showOpenInquireView();
                    } else {
                        // 隐藏所有控件
                        hideOpenInquireView();
                        chatFragment.getInputMenu().setVisibility(View.GONE);
                    }
                }
                teamId = response.teamId;
                //重新设置标题
                if (patientName != null) {
                    // followMethod 2 gives the team title; e.g. patientName "张三" yields "张三的团队咨询",
                    // otherwise "张三的咨询", and the new groupName is written onto later outgoing
                    // messages.
                    if (response.followMethod == 2) {
                        groupName = patientName + "的团队咨询";
                    } else {
                        groupName = patientName + "的咨询";
                    }
                    mHintView.getActionBar().setTitle(groupName);
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorId, String msg) {

            }
        });
    }

    private void showOpenInquireView() {
        openInquireView.setVisibility(View.VISIBLE);
    }

    private void hideOpenInquireView() {
        openInquireView.setVisibility(View.GONE);
    }

    /**
     * 确认结束聊天
     */
    private void confirmEndChat() {
        // Asks for confirmation; only the positive button calls closeChat, cancel just dismisses.
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
        builder.setMessage("结束咨询，你将不再收到对方的消息");
        builder.setPositiveButton("结束", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                closeChat();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }


}
