/*
 * Shows a chat conversation's messages in a list and fills in messages the local store lacks by
 * building them from server records. init takes the ListView from the RefreshHandler, attaches a
 * new adapter to it and opens the local conversation. onConversationInit then shows either the
 * newest page or a page starting at the Detail's timestamp. For some business types the second
 * init asks the server for recent records and inserts the ones missing locally; for type "27" it
 * clears the local conversation and pages course messages from the server instead. The
 * conversation, the adapter, mAllList and the isSeekToHistory and haveMoreData flags are shared
 * with the pull-to-refresh and load-more listeners that setRefresh installs.
 */
package com.hyphenate.easeui.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.android.sys.prefs.PrefsWriter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.Live_findCourseAdminMsgForDoctorRequest;
import com.syteza.ngaridoctor.http.response.Live_findCourseAdminMsgForDoctorResponse;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMConversation.EMSearchDirection;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.adapter.EaseMessageAdapter;
import com.hyphenate.easeui.http.ConsultMessageService_findLatestChatMessageRequest;
import com.hyphenate.easeui.http.ConsultMessageService_findLatestChatMessageResponse;
import com.hyphenate.easeui.http.VoiceRecieverBean;
import com.hyphenate.easeui.ui.ChatFragment;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.bus.MessageBean;
import eh.entity.cdr.Detail;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import static com.hyphenate.easeui.ui.ChatFragment.setAttribute;

public class LoadMessageManager
{
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs this
     * object. The listeners post their 600 ms delayed work to it, so construct this manager on the
     * main thread.
     */
    Handler mHandler = new Handler();
    /**
     * 分页加载的数量
     */
    public static final int PAGESIZE = 20;
    /**
     * Log tag string; the logging calls shown go through LogUtils and do not pass it.
     */
    protected static final String TAG = "EaseChatMessageList";
    protected ListView listView;
    /**
     * Copied into the adapter only inside init, so set it before init for it to take effect.
     */
    protected boolean showUserNick = true;
    protected boolean showAvatar = true;
    /**
     * Compared against string codes to pick the server sync path and attribute layout.
     * downLoadCourseMsg forces it to "27", and insertMessage stamps it into every inserted
     * message's "busType" attribute.
     */
    public String                bussType;
    /**
     * Sent in the course message request and used as the prefix of the "pref_live" preference
     * keys, e.g. courseId 42 reads "42name", "42photo" and "42gender".
     */
    private   int                courseId;
    // 下载消息时的file
    private File file;
    /**
     * Obtained with the create flag set, so it exists even for a chat with no stored messages.
     */
    protected EMConversation       conversation;
    protected EaseMessageAdapter   messageAdapter;
    protected Context              context;
    protected int                  chatType;
    protected String               toChatUsername;
    protected Drawable             myBubbleBg;
    protected Drawable             otherBuddleBg;
    public    RefreshHandler       mRefreshHandler; //下拉和上拉加载
    /**
     * True while the adapter shows mAllList from a timestamp search instead of the conversation's
     * normal list. While it is true, refresh, refreshSelectLast and refreshSeekTo do nothing and
     * load-more stays enabled.
     */
    public    boolean              isSeekToHistory; //是否在定位到的位置
    /**
     * Cleared when a history page comes back short or empty; pull-to-refresh only loads while it
     * is true.
     */
    public    boolean              haveMoreData = true; //是否还有更多数据
    /**
     * When non-null, its timestamp is where the list opens and where it reloads after server
     * messages are inserted.
     */
    Detail                         mCurDetail;
    /**
     * 保存已经放在列表中的消息
     */
    List<EMMessage>                 mAllList;
    /**
     * Set by every insertMessage call and not cleared in this class. shouldInsertMsg reads it to
     * decide whether the list must be reloaded.
     */
    private   boolean               hasInsert = false;
    public void setShowUserNick(boolean showUserNick){
        this.showUserNick = showUserNick;
    }
    public boolean isShowUserNick(){
        return showUserNick;
    }
    /**
     * The order matters: the adapter is fully configured and attached before onConversationInit,
     * which needs conversation, messageAdapter and mRefreshHandler all set.
     */
    public void init(@NonNull RefreshHandler refreshHandler, String toChatUsername, int chatType, EaseCustomChatRowProvider customChatRowProvider, Detail detail, String patientName){
         mRefreshHandler = refreshHandler;
        this.listView = refreshHandler.getListView();
        this.chatType = chatType;
        this.toChatUsername = toChatUsername;
        mCurDetail= detail;
        context = listView.getContext();
        // The true argument creates the conversation when none exists for this user and type.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
        messageAdapter = new EaseMessageAdapter(context, toChatUsername, chatType, listView);
        messageAdapter.setShowAvatar(showAvatar);
        messageAdapter.setShowUserNick(showUserNick);
        messageAdapter.setMyBubbleBg(myBubbleBg);
        messageAdapter.setOtherBuddleBg(otherBuddleBg);
        messageAdapter.setCustomChatRowProvider(customChatRowProvider);
        messageAdapter.setPatientName(patientName);
        listView.setAdapter(messageAdapter);
        onConversationInit();
    }
    /**
     * Same setup as the other init, plus it stores bussType and courseId and may start a server
     * sync. bussType must be non-null when toChatUsername is non-empty, because it is compared
     * with equals.
     */
    public void init(@NonNull RefreshHandler refreshHandler, String toChatUsername, int chatType, EaseCustomChatRowProvider customChatRowProvider, Detail detail, String bussType,int courseId, String patientName){
         mRefreshHandler = refreshHandler;
        this.listView = refreshHandler.getListView();
        this.chatType = chatType;
        this.toChatUsername = toChatUsername;
        mCurDetail= detail;
        context = listView.getContext();
        this.bussType =bussType;
        this.courseId = courseId;
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
        // Logs the id and "uuid" attribute of the newest local message, if there is one.
        if (conversation.getLastMessage()!=null) {
            LogUtils.e( "---lastMessage" +conversation.getLastMessage().getMsgId());
            LogUtils.e( "---lastMessage" +conversation.getLastMessage().ext().get("uuid"));
        }
        messageAdapter = new EaseMessageAdapter(context, toChatUsername, chatType, listView);
        messageAdapter.setShowAvatar(showAvatar);
        messageAdapter.setShowUserNick(showUserNick);
        messageAdapter.setMyBubbleBg(myBubbleBg);
        messageAdapter.setOtherBuddleBg(otherBuddleBg);
        messageAdapter.setCustomChatRowProvider(customChatRowProvider);
        messageAdapter.setPatientName(patientName);
        listView.setAdapter(messageAdapter);
        onConversationInit();
        // No server sync is attempted when there is no chat partner id.
        if (!(TextUtils.isEmpty(toChatUsername))) {
            if (bussType.equals("2")||bussType.equals("7")||bussType.equals("3")||bussType.equals("6")) {
                // Blocks the current activity until the sync callback closes the dialog; both the
                // success and the failure path dismiss it.
                LoadingDialog.show(ActivityNavigator.getCurrentActivity());
                emsynchronization();

            }
            else if (bussType.equals("27")){
                // The course chat is rebuilt from the server: any stored messages are deleted
                // first (the true argument also removes them from the database). The download then
                // starts with an empty uuid, which asks for the newest page.
                if ((EMClient.getInstance().chatManager().getConversation(toChatUsername)!=null)&&EMClient.getInstance().chatManager().getConversation(toChatUsername).getAllMessages().size()!=0){
                    EMClient.getInstance().chatManager().deleteConversation(toChatUsername,true);
                }
                LoadingDialog.show(ActivityNavigator.getCurrentActivity());
                downLoadCourseMsg("");
            }

        }
    }
    //课程消息补全(上限20条) 开始不传uuid,每次请求之前拿uuid查本地的消息
    private  void downLoadCourseMsg(final String uuid){
        // insertMessage and loadHistoryBefore read bussType, so it is pinned to "27" before any
        // course message is built.
        bussType = "27";
        Live_findCourseAdminMsgForDoctorRequest request = new Live_findCourseAdminMsgForDoctorRequest();
        request.courseId = courseId;
        request.flag = 0;
        // Asks for at most PAGESIZE (20) records. An empty uuid marks the first call; later calls
        // pass the uuid of the oldest local message to page further back.
        request.limit = PAGESIZE;
        request.uuid = uuid;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                Live_findCourseAdminMsgForDoctorResponse response = (Live_findCourseAdminMsgForDoctorResponse) serializable;
                   // A null or empty page inserts nothing and triggers no redraw, but the dialog
                   // is still closed below.
                   if (response.data!=null&&response.data.size()>0) {
                     for (MessageBean msg:response.data) {
                         insertMessage(msg);
                     }
                     // After the first page the list scrolls to the bottom. After an older page it
                     // only redraws, leaving the scroll position alone.
                     if (TextUtils.isEmpty(uuid)) {
                         refreshSelectLast();
                     } else {
                         refresh();
                     }
                 }
                LoadingDialog.dismiss();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int ret, String s) {
                LoadingDialog.dismiss();
            }
        });
    }
    /**
     * 处理进入会话，消息丢失消息补全
     */
    private void emsynchronization() {
        ConsultMessageService_findLatestChatMessageRequest request = new ConsultMessageService_findLatestChatMessageRequest();
        // Type "6" uses a different service name; all other types share the consult service.
        if (bussType.equals("6")){
            request.serviceId = "pm.followChatService";
        }else {
            request.serviceId = "consult.consultMessageService";
        }
        // Maps the business type to a request mode: "2"→2, "3"→4, "7"→5, "6"→91. Any other type
        // leaves the request's default value.
        if (bussType.equals("2")){
            request.requestMode = 2;
        }
        else if (bussType.equals("3")){
            request.requestMode = 4;
        }
        else if (bussType.equals("7")){
            request.requestMode = 5;
        }
        else if (bussType.equals("6")){
            request.requestMode = 91;
        }
        request.sessionId = toChatUsername;
        // Asks for the 15 newest records, starting at index 0.
        request.index = 0;
        request.limit = 15;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                LogUtils.e( "---findLatestChat");
                ConsultMessageService_findLatestChatMessageResponse response = (ConsultMessageService_findLatestChatMessageResponse) serializable;
                // The records are matched against local messages by uuid, and only the missing
                // ones are inserted.
                shouldInsertMsg(response.data);
                LoadingDialog.dismiss();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int ret, String s) {
                LoadingDialog.dismiss();
            }
        });

    }

    /**
     * 判断消息是否之前存在，不存在进行补全
     */
   private  void shouldInsertMsg(List<MessageBean> mMessageBean){
       LogUtils.e( "---"+"shouldInsertMsg");
       // The rest of the method runs only while the per-conversation flag (file
       // "AllChatComplemented", key "conversation" plus the conversation id) is unset. Both
       // branches below set it when they insert.
       if (!PrefsWriter.getBoolean("AllChatComplemented","conversation"+conversation.conversationId(),false)){
       //当前消息0条
       if (conversation.getAllMessages().size()==0){
           // Analytics event for the case where the whole history is filled from the server.
           Analytics.onEvent(ActivityNavigator.getCurrentActivity(),"NRD_Chatlog_Allinsert", AppSession.doctorId);
           if (!PrefsWriter.getBoolean("AllChatComplemented","conversation"+conversation.conversationId(),false)){
               // The flag is written before the inserts, so this full fill happens at most once
               // per conversation.
               PrefsWriter.put("AllChatComplemented","conversation"+conversation.conversationId(),true);
            for (int i =0;i<mMessageBean.size();i++){
                // Records without a uuid are skipped, since uuid is the only key used to tell
                // whether a message already exists.
                if (!StringUtils.isEmpty(mMessageBean.get(i).uuid)){
                    insertMessage(mMessageBean.get(i));
                }
            }
           }
       }else {//判断消息从后插，如果存在跳出
           // For each server record, scan every local message for a matching "uuid" attribute.
           // Example: local uuids {a, b} and server uuids {b, c} → b breaks out on its match and
           // only c is inserted.
           for (int i =0;i<mMessageBean.size();i++){
               if (!StringUtils.isEmpty(mMessageBean.get(i).uuid)){
                   List<EMMessage> allMessages = conversation.getAllMessages();
                   for (int j =0;j<allMessages.size();j++){

                       // A local message with an empty uuid never matches, so messages lacking
                       // that attribute cannot block an insert.
                       if (!TextUtils.isEmpty(allMessages.get(j).getStringAttribute("uuid","")) && allMessages.get(j).getStringAttribute("uuid","").equals(mMessageBean.get(i).uuid)){
                           break;
                       }else {
                           // Reaching the last index without a match means no local message
                           // carries this uuid, so this is the point where the record is inserted.
                           if (j==allMessages.size()-1){
                               Analytics.onEvent(ActivityNavigator.getCurrentActivity(),"NRD_Chatlog_Someinsert", AppSession.doctorId);
                               PrefsWriter.put("AllChatComplemented","conversation"+conversation.conversationId(),true);
                               insertMessage(mMessageBean.get(i));
                               // Moves on to the next server message, so every missing one is
                               // added and the reload below still runs.
                               break;
                           }
                       }

                   }

               }
           }
       }

        LogUtils.e("--- conversation.getAllMsgCount() :" + conversation.getAllMsgCount());
       // After inserts, reload either around the Detail's timestamp or at the bottom, so the new
       // messages appear in order.
       if (hasInsert) {
           if (mCurDetail != null)
               loadByTimestamp(mCurDetail.timestamp);
           else
               refreshSelectLast();
       }
       }
   }
    /**
     * 根据bussType建立EMMessage存入DB
     * @param  message
     */
    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    private void insertMessage(MessageBean message){
        // Set before the switch, so it is true even when the voice branch leaves early without
        // inserting.
        hasInsert = true;
        LogUtils.e("insertMessage "  );
       EMMessage emMessage;
        // Every branch builds an EMMessage from the server record, copies display and routing
        // fields into string attributes via setAttribute, and stores it with
        // conversation.insertMessage. The branches differ in message type, sending direction and
        // body.
        switch(message.type){
            case 101://运营消息
            // Type 101 is always built as a received text message and carries no "busId"
            // attribute.
            EMTextMessageBody textBody3= new EMTextMessageBody(message.content);
            emMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            emMessage.addBody(textBody3);
            emMessage.setMsgTime(DateUtils.toMillis(message.serverTime));
            setAttribute(emMessage,"uuid",message.uuid);
            setAttribute(emMessage,"name",message.senderName);
            setAttribute(emMessage,"avatar",message.senderPortrait);
            setAttribute(emMessage,"busType",bussType);
            setAttribute(emMessage,"groupName",message.groupName);
            setAttribute(emMessage,"patientMpiID",message.mpiId);
            setAttribute(emMessage,"msgType", "" + message.type);
            conversation.insertMessage(emMessage);
            break;
            case 0://文字
            case 1://医嘱
            case 5://转院随访
            case 6://居民申请
            case 9://随访患者退回任务
            case 10: // 频率设置
            case 14://问诊处方
            case 15://开取处方
            case 16://医嘱修改
            case 17://会诊申请单
            case 19://发送处方笺提示消息
            case 20://新姓名消息
            case 22://新就诊人提示消息
            case 23:
            case 24:
            case 25:
            case 29://疾病史
            case 34://处方提示消息
            case 90://单点随访完成
            case 91://单点退回任务
            case 92://单点打赏
            case 93://处方订单过期
            case 97://好友成功
            case 98://好友拒绝
            case 100://好友软删除
                // A sender name containing "system" is shown as the logged-in doctor. If the role
                // is not "patient", the name test below then sends it down the outgoing-message
                // branch.
                if (message.senderName.contains("system")) {
                    message.senderName = AppSession.doctor.name;
                }
                // Direction rule: role "patient" → received. Otherwise, a sender name equal to the
                // doctor's name → sent with status SUCCESS. Anything else → received.
                if (message.senderRole.equals("patient")) {
                    //接收消息
                    emMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                    EMTextMessageBody textBody = new EMTextMessageBody(message.content);
                    emMessage.addBody(textBody);
                    emMessage.setTo(message.sessionID);
                    emMessage.setFrom(message.aFrom);
                    // Some content kinds get a few milliseconds added so records sharing one
                    // server time get distinct, ordered times. For server time T: an examination
                    // link → T+1, the greeting → T+3, recipe → T+5, drug → T+7, other content with
                    // a custom field → T+9.
                    if (message.content!=null&&message.content.contains("examination?")){
                        emMessage.setMsgTime(DateUtils.toMillis(message.serverTime)+1L);
                    }else if (message.content!=null&&message.content.equals("医生，您好！")){
                        emMessage.setMsgTime(DateUtils.toMillis(message.serverTime)+3L);
                    }else if (message.content!=null&&message.content.contains("recipe")){
                        emMessage.setMsgTime(DateUtils.toMillis(message.serverTime)+5L);
                    }else if (message.content!=null&&message.content.contains("drug")){
                        emMessage.setMsgTime(DateUtils.toMillis(message.serverTime)+7L);
                    }else if (!TextUtils.isEmpty(message.custom)){
                        // The custom payload is kept only when none of the content checks above
                        // matched, because this else-if is reached only in that case.
                        setAttribute(emMessage,"custom",message.custom);
                        emMessage.setMsgTime(DateUtils.toMillis(message.serverTime)+9L);
                    }else {
                        emMessage.setMsgTime(DateUtils.toMillis(message.serverTime));
                    }
                    setAttribute(emMessage,"patientAvatar",message.patientAvatar);
                    setAttribute(emMessage,"patientName",message.patientName);
                    setAttribute(emMessage,"uuid",message.uuid);
                    setAttribute(emMessage,"name",message.senderName);
                    setAttribute(emMessage,"avatar",message.senderPortrait);
                    setAttribute(emMessage,"senderMpiID",message.senderId);
                    setAttribute(emMessage,"busType",bussType);
                    // Course messages ("27") also carry senderName and, when present, gift fields.
                    if (bussType.equals("27")) {
                        setAttribute(emMessage,"senderName",message.senderName);
                        if (!TextUtils.isEmpty(message.giftName)) {
                            setAttribute(emMessage,"giftName",message.giftName);
                        }
                        if (!TextUtils.isEmpty(message.giftIcon)) {
                            // The icon URL gets a token parameter built from the gift icon token
                            // appended to it.
                            setAttribute(emMessage, "giftIcon", message.giftIcon + AppUtils.buildTokenParam(message.giftIconToken));
                        }
                    }
                    // For type "6" the session id is stored as busId; other types use the record's
                    // busId. The "" + prefix turns the value into text.
                    if (bussType.equals("6")){
                        setAttribute(emMessage,"busId","" + message.sessionID);
                    }else {
                        setAttribute(emMessage, "busId", "" + message.busId);
                    }
                    setAttribute(emMessage,"msgType", "" + message.type);
                    setAttribute(emMessage,"patientMpiID", message.mpiId);
                    setAttribute(emMessage,"groupName", message.groupName);
                    conversation.insertMessage(emMessage);
                }else{
                    // The sender is matched to the logged-in doctor by display name, not by id.
                    if (message.senderName.equals(AppSession.doctor.name)){
                        //发送消息
                        emMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
                        EMTextMessageBody textBody = new EMTextMessageBody(message.content);
                        emMessage.addBody(textBody);
                        emMessage.setTo(message.sessionID);
                        emMessage.setFrom(message.aFrom);
                        // The live-room welcome text is placed 1 ms before its server time.
                        if (message.content!=null&&message.content.contains("欢迎来到我的直播间")){
                            emMessage.setMsgTime(DateUtils.toMillis(message.serverTime)-1L);
                        }else {
                            emMessage.setMsgTime(DateUtils.toMillis(message.serverTime));
                        }
                        // A custom payload re-sets the time to T+9, replacing the value chosen
                        // above, including the welcome text's T-1.
                        if (!TextUtils.isEmpty(message.custom)){
                            setAttribute(emMessage,"custom",message.custom);
                            emMessage.setMsgTime(DateUtils.toMillis(message.serverTime)+9L);
                        }
                        setAttribute(emMessage,"uuid",message.uuid);
                        emMessage.setStatus(EMMessage.Status.SUCCESS);
                        if (bussType.equals("27")) {
                            // For course messages the sender name and photo saved under
                            // "pref_live" take priority over the record's own fields when they are
                            // non-empty.
                            String storedName = PrefsWriter.getString("pref_live", courseId + "name", "");
                            if (TextUtils.isEmpty(storedName)) {
                                setAttribute(emMessage,"senderName",message.senderName);
                            } else {
                                setAttribute(emMessage,"senderName",storedName);
                            }
                            String storedPhoto = PrefsWriter.getString("pref_live", courseId + "photo", "");
                            if (StringUtils.isEmpty(storedPhoto)) {
                                setAttribute(emMessage,"photo",message.senderPortrait);
                            } else {
                                setAttribute(emMessage,"photo","" + storedPhoto);
                            }
                            // A missing stored gender reads as "1", so this attribute is written
                            // whenever the key is absent.
                            String storedGender = PrefsWriter.getString("pref_live", courseId + "gender", "1");
                            if (!TextUtils.isEmpty(storedGender)) {
                                setAttribute(emMessage,"gender",storedGender);
                            }
                        }
                        setAttribute(emMessage,"name",message.senderName);
                        setAttribute(emMessage,"patientAvatar",message.patientAvatar);
                        setAttribute(emMessage,"patientName",message.patientName);
                        setAttribute(emMessage,"avatar",message.senderPortrait);
                        setAttribute(emMessage,"busType",bussType);
                        if (bussType.equals("6")){
                            setAttribute(emMessage,"busId","" + message.sessionID);
                        }else {
                            setAttribute(emMessage, "busId", "" + message.busId);
                        }
                        setAttribute(emMessage,"msgType", "" + message.type);
                        setAttribute(emMessage,"groupName", message.groupName);
                        setAttribute(emMessage,"patientMpiID", message.mpiId);
                        // The gender attribute is written again from the login profile, after the
                        // course branch above.
                        setAttribute(emMessage,"gender",AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().gender);
                        conversation.insertMessage(emMessage);
                    }else {
                        //接收消息
                        emMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                        EMTextMessageBody textBody = new EMTextMessageBody(message.content);
                        emMessage.addBody(textBody);
                        emMessage.setTo(message.sessionID);
                        emMessage.setFrom(message.aFrom);
                        // Received messages from other staff keep the plain server time, with no
                        // offset.
                        emMessage.setMsgTime(DateUtils.toMillis(message.serverTime));
                        setAttribute(emMessage,"uuid",message.uuid);
                        setAttribute(emMessage,"name",message.senderName);
                        setAttribute(emMessage,"avatar",message.senderPortrait);
                        setAttribute(emMessage,"senderMpiID",message.senderId);
                        setAttribute(emMessage,"busType",bussType);
                        setAttribute(emMessage,"busId", "" + message.busId);
                        setAttribute(emMessage,"patientMpiID", message.mpiId);
                        setAttribute(emMessage,"groupName", message.groupName);
                        setAttribute(emMessage,"msgType", "" + message.type);
                        if (!TextUtils.isEmpty(message.custom)){
                            setAttribute(emMessage,"custom",message.custom);
                        }
                        conversation.insertMessage(emMessage);
                    }

                }
            break;

            case 2:
            case 28:
                if (message.senderRole.equals("patient")) {
                    //接收消息
                    emMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                    // Image records keep their content as text, prefixed with "img:".
                    EMTextMessageBody textBody = new EMTextMessageBody("img:"+message.content);
                    emMessage.addBody(textBody);
                    emMessage.setTo(message.sessionID);
                    emMessage.setFrom(message.aFrom);
                    emMessage.setMsgTime(DateUtils.toMillis(message.serverTime));
                    setAttribute(emMessage,"uuid",message.uuid);
                    setAttribute(emMessage,"name",message.senderName);
                    if (bussType.equals("27")) {
                        setAttribute(emMessage,"senderName",message.senderName);
                    }
                    setAttribute(emMessage,"avatar",message.senderPortrait);
                    setAttribute(emMessage,"busType",bussType);
                    if (bussType.equals("6")){
                        setAttribute(emMessage,"busId","" + message.sessionID);
                    }else {
                        setAttribute(emMessage, "busId", "" + message.busId);
                    }
                    setAttribute(emMessage,"groupName", message.groupName);
                    setAttribute(emMessage,"patientMpiID", message.mpiId);
                    setAttribute(emMessage,"msgType", "" + message.type);
                    conversation.insertMessage(emMessage);
                }else{
                    if (message.senderName.equals(AppSession.doctor.name)){

                        //发送消息
                        emMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
                        EMTextMessageBody textBody = new EMTextMessageBody("img:"+message.content);
                        emMessage.addBody(textBody);
                        emMessage.setTo(message.sessionID);
                        emMessage.setFrom(message.aFrom);
                        emMessage.setMsgTime(DateUtils.toMillis(message.serverTime));
                        setAttribute(emMessage,"uuid",message.uuid);
                        emMessage.setStatus(EMMessage.Status.SUCCESS);
                        if (bussType.equals("27")) {
                            String storedName = PrefsWriter.getString("pref_live", courseId + "name", "");
                            if (TextUtils.isEmpty(storedName)) {
                                setAttribute(emMessage,"senderName",message.senderName);
                            } else {
                                setAttribute(emMessage,"senderName",storedName);
                            }
                            String storedPhoto = PrefsWriter.getString("pref_live", courseId + "photo", "");
                            if (StringUtils.isEmpty(storedPhoto)) {
                                setAttribute(emMessage,"photo",message.senderPortrait);
                            } else {
                                setAttribute(emMessage,"photo","" + storedPhoto);
                            }
                            String storedGender = PrefsWriter.getString("pref_live", courseId + "gender", "1");
                            if (!TextUtils.isEmpty(storedGender)) {
                                setAttribute(emMessage,"gender",storedGender);
                            }
                        }
                        setAttribute(emMessage,"name",message.senderName);
                        setAttribute(emMessage,"avatar",message.senderPortrait);
                        setAttribute(emMessage, "busType", bussType);
                        setAttribute(emMessage,"groupName", message.groupName);
                        if (bussType.equals("6")){
                            setAttribute(emMessage,"busId","" + message.sessionID);
                        }else {
                            setAttribute(emMessage, "busId", "" + message.busId);
                        }
                        setAttribute(emMessage,"msgType", "" + message.type);
                        setAttribute(emMessage,"patientMpiID", message.mpiId);
                        setAttribute(emMessage,"gender",AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().gender);
                        conversation.insertMessage(emMessage);
                    }else {
                        //接收消息
                        emMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                        // In this branch the content is stored without the "img:" prefix used by
                        // the two branches above.
                        EMTextMessageBody textBody = new EMTextMessageBody(message.content);
                        emMessage.addBody(textBody);
                        emMessage.setTo(message.sessionID);
                        emMessage.setFrom(message.aFrom);
                        emMessage.setMsgTime(DateUtils.toMillis(message.serverTime));
                        setAttribute(emMessage,"uuid",message.uuid);
                        setAttribute(emMessage,"name",message.senderName);
                        setAttribute(emMessage,"avatar",message.senderPortrait);
                        setAttribute(emMessage,"senderMpiID",message.senderId);
                        setAttribute(emMessage,"busType",bussType);
                        setAttribute(emMessage,"busId", "" + message.busId);
                        setAttribute(emMessage,"patientMpiID", message.mpiId);
                        setAttribute(emMessage,"groupName", message.groupName);
                        setAttribute(emMessage,"msgType", "" + message.type);
                        conversation.insertMessage(emMessage);
                    }
                }

                break;
            case 3:// 语音
                // Voice uses the same direction rule as text. The patient branch leaves the status
                // at its default, while the other two set SUCCESS.
                if (message.senderRole.equals("patient")) {
                    //接收消息
                    emMessage = EMMessage.createReceiveMessage(EMMessage.Type.VOICE);
                }else{
                    if (message.senderName.equals(AppSession.doctor.name)){
                        //发送消息
                        emMessage = EMMessage.createSendMessage(EMMessage.Type.VOICE);
                        emMessage.setStatus(EMMessage.Status.SUCCESS);
                    }else {
                        //接收消息
                        emMessage = EMMessage.createReceiveMessage(EMMessage.Type.VOICE);
                        emMessage.setStatus(EMMessage.Status.SUCCESS);
                    }
                }
                // Fields shared by all three voice directions are set after the message object is
                // chosen.
                emMessage.setFrom(message.aFrom);
                emMessage.setTo(message.sessionID);
                emMessage.setMsgTime(DateUtils.toMillis(message.serverTime));
                setAttribute(emMessage,"uuid",message.uuid);
                setAttribute(emMessage,"name",message.senderName);
                if (bussType.equals("27")) {
                    String storedName = PrefsWriter.getString("pref_live", courseId + "name", "");
                    if (TextUtils.isEmpty(storedName)) {
                        setAttribute(emMessage,"senderName",message.senderName);
                    } else {
                        setAttribute(emMessage,"senderName",storedName);
                    }
                    String storedPhoto = PrefsWriter.getString("pref_live", courseId + "photo", "");
                    if (StringUtils.isEmpty(storedPhoto)) {
                        setAttribute(emMessage,"photo",message.senderPortrait);
                    } else {
                        setAttribute(emMessage,"photo","" + storedPhoto);
                    }
                }
                setAttribute(emMessage,"avatar",message.senderPortrait);
                setAttribute(emMessage, "busType", bussType);
                if (bussType.equals("6")){
                    setAttribute(emMessage,"busId","" + message.sessionID);
                }else {
                    setAttribute(emMessage, "busId","" + message.busId);
                }
                setAttribute(emMessage,"msgType", "" + message.type);
                setAttribute(emMessage,"groupName", message.groupName);
                setAttribute(emMessage,"patientMpiID", message.mpiId);
                Gson gson = new Gson();

                // The content is parsed as JSON into a bean whose fileUrl gives the download
                // source and whose voiceSeconds gives the duration.
                final VoiceRecieverBean voiceBean = gson.fromJson(message.content, VoiceRecieverBean.class);
                final String fileName = voiceBean.fileUrl;
                final String voiceBaseDir = context.getExternalCacheDir().getParent() + "/example-org#example-app/";
                // The local name joins the sender id with the server time, trimmed and with colons
                // removed, plus ".aac". For example, a time part 12:34:56 becomes 123456 in the
                // name.
                final String saveFileName = voiceBaseDir+message.aFrom+"/voice/"+message.aFrom + message.serverTime.trim().replace(":","")+".aac";
                // Because the path is built from server text, it must resolve under the voice base
                // directory. If it does not, the record is dropped without inserting a message.
                if (!isInsideDir(new File(voiceBaseDir), new File(saveFileName))) {
                    break;
                }
                file = new File(saveFileName);
                // voiceSeconds must be a decimal integer string; otherwise parseInt throws
                // NumberFormatException.
                EMVoiceMessageBody body = new EMVoiceMessageBody(file,Integer.parseInt(voiceBean.voiceSeconds));
                emMessage.addBody(body);
                // If the file is already on disk, insert now. Otherwise insert only after the
                // download succeeds, in ManagerCallBack.onSuccess.
                if (!file.exists()) {
                    //去下载文件
                    HttpUtils  httpUtils=new HttpUtils();
                    httpUtils.download(fileName,saveFileName,true,new ManagerCallBack(saveFileName,emMessage,voiceBean));
                }else{

                    conversation.insertMessage(emMessage);
                }
                break;
            case 4://视频
                // Video is always built as a received group-chat message pointing at the remote
                // URL. It gets no time and no attributes here.
                emMessage = EMMessage.createReceiveMessage(EMMessage.Type.VIDEO);
                Gson gson2 = new Gson();

                final VoiceRecieverBean videoBean = gson2.fromJson(message.content, VoiceRecieverBean.class);
                final String videoUrl = videoBean.fileUrl;
                EMVideoMessageBody videoBody = new EMVideoMessageBody();
                 videoBody.setRemoteUrl(videoUrl);
                emMessage.setChatType(EMMessage.ChatType.GroupChat);
                emMessage.addBody(videoBody);
                emMessage.setTo(message.sessionID);
                emMessage.setFrom(message.aFrom);
                conversation.insertMessage(emMessage);

                break;

            default:
                // Unlisted types become received text messages, marked SUCCESS when the role is
                // "doctor".
                emMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                EMTextMessageBody textBody2= new EMTextMessageBody(message.content);
                    if (message.senderRole.equals("doctor")) {
                        emMessage.setStatus(EMMessage.Status.SUCCESS);
                    }
                emMessage.addBody(textBody2);
                emMessage.setTo(message.sessionID);
                emMessage.setFrom(message.aFrom);
                setAttribute(emMessage,"patientMpiID", message.mpiId);
                if (bussType.equals("6")){
                    setAttribute(emMessage,"busId","" + message.sessionID);
                }else {
                    setAttribute(emMessage, "busId", "" + message.busId);
                }
                if (bussType.equals("27")) {
                    setAttribute(emMessage,"senderName",message.senderName);
                }
                emMessage.setMsgTime(DateUtils.toMillis(message.serverTime));
                setAttribute(emMessage,"uuid",message.uuid);
                setAttribute(emMessage,"name",message.senderName);
                setAttribute(emMessage,"avatar",message.senderPortrait);
                setAttribute(emMessage,"busType",bussType);
                setAttribute(emMessage,"groupName",message.groupName);
                setAttribute(emMessage,"msgType", "" + message.type);
                conversation.insertMessage(emMessage);
                break;
        }


    }

    /**
     * Resolves both paths to canonical form, which removes ".." segments and resolves links, then
     * tests the prefix. Example: base "/a/b/" accepts "/a/b/x" but rejects "/a/bc/x" and
     * "/a/b/../c".
     */
    private static boolean isInsideDir(File dir, File target) {
        try {
            // The appended separator stops a sibling directory whose name merely starts with the
            // base name from passing.
            String base = dir.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Call only after init, because it writes to the adapter that init creates.
     */
    public void setHelper(ChatFragment.ChatFragmentHelper helper) {
    	messageAdapter.chatFragmentHelper = helper;
    }
    /**
     * Ignored if called before init has created the adapter.
     */
    public void setItemClickListener(EaseChatMessageList.MessageListItemClickListener listener) {
        if(messageAdapter != null) {
            messageAdapter.setItemClickListener(listener);
        }
    }
    public void setCustomChatRowProvider(EaseCustomChatRowProvider provider) {
        if(messageAdapter != null) {
            messageAdapter.setCustomChatRowProvider(provider);
        }
    }

    // ===================================================================================
    /**
     * 初始化加载
     */
    public void onConversationInit() {
        // 判断能否直接定位到当前位置
        if (mCurDetail != null) {
            LogUtils.e(mCurDetail.getId() + "  " + mCurDetail.getDesc());
            // Opens the list at the Detail's timestamp; loadByTimestamp falls back to loadNormal
            // when that page is short.
            loadByTimestamp(mCurDetail.timestamp); // 分页加载
        } else {
            loadNormal();
        }
    }
    /**
     * Returns up to PAGESIZE messages from the database, starting at the given time and going in
     * the given direction.
     */
    public List<EMMessage> loadByTimestamp(long timestamp, EMSearchDirection direction) {
        return conversation.searchMsgFromDB(timestamp, PAGESIZE, direction);
    }
    /**
     *  分页加载
     */
    public   void loadByTimestamp(long timestamp) {
        LogUtils.e("---loadByTimestamp");
        // Starts one millisecond earlier so a message stamped exactly at timestamp falls inside
        // the searched range.
        long startTime = timestamp - 1;
        try{
            mAllList = loadByTimestamp(startTime, EMSearchDirection.DOWN);
            // Empty result → normal view with load-more off. Example: 12 results (fewer than 20)
            // also fall back to the normal view.
            if (!CollectionUtils.isNotEmpty(mAllList)) {
                loadNormal();
                isSeekToHistory = false;
                mRefreshHandler.setLoadMoreEnabled(false);
            }else if (mAllList.size() >= PAGESIZE) {
                isSeekToHistory = true;
                mRefreshHandler.setLoadMoreEnabled(true);
                 messageAdapter.setMessageList(mAllList);
            }  else {
                loadNormal();
                isSeekToHistory = false;
                mRefreshHandler.setLoadMoreEnabled(false);
            }
        }catch (Exception e){
            loadNormal();
        }

    }

    /**
     * 进入正常加载
     */
    public  void loadNormal() {
        LogUtils.e("正常加载聊天记录");
        // Opening the normal view marks every message in the conversation as read.
        conversation.markAllMessagesAsRead();
        // 计算要取多少条
        final List<EMMessage> msgs = conversation.getAllMessages();
        int msgCount = msgs != null ? msgs.size() : 0;
        // Tops the in-memory list up to one page from the database. Example: 5 in memory and 100
        // stored → 15 more are loaded before the oldest message in memory.
        if (msgCount < conversation.getAllMsgCount() && msgCount < PAGESIZE) {
            String msgId = null;
            if (msgs != null && msgs.size() > 0) {
                // With nothing in memory, msgId stays null.
                msgId = msgs.get(0).getMsgId();
            }
            conversation.loadMoreMsgFromDB(msgId, PAGESIZE - msgCount);
        }
        // Seek mode must be cleared before refreshSelectLast, which does nothing while it is set.
        isSeekToHistory = false;
        // 正常加载设置不能再上拉加载
        mRefreshHandler.setLoadMoreEnabled(false);
        refreshSelectLast();
    }

    /**
     * 刷新列表
     */
    public void refresh() {
        // In seek mode the adapter's list came from setMessageList, so these redraws are skipped
        // until seek mode ends.
        if (messageAdapter != null && !isSeekToHistory) {
            messageAdapter.refresh();
        }
    }

    /**
     * 退出定点消息后，恢复正常显示
     */
    public void setSeekToHistoryfalse() {
        // Leaving seek mode reloads the normal page, and that reload scrolls to the bottom.
        if (isSeekToHistory) {
            loadNormal();
        }
        isSeekToHistory = false;
    }

    /**
     * 回到消息底端
     */
    public void refreshSelectLast() {
        if (messageAdapter != null && !isSeekToHistory) {
            messageAdapter.refreshSelectLast();
        }
    }

    /**
     * 跳转到指定位置
     */
    public void refreshSeekTo(int position) {
        // Moves to the given adapter position after a redraw; skipped in seek mode like the other
        // refresh methods.
        if (messageAdapter != null && !isSeekToHistory) {
            messageAdapter.refreshSeekTo(position);
        }
    }

    public ListView getListView() {
        return listView;
    }
    
    /**
     * Delegates to the adapter; call only after init.
     */
    public EMMessage getItem(int position){
        return messageAdapter.getItem(position);
    }
    /**
     * 加载历史消息
     */
    private void loadHistoryBefore() {
        LogUtils.e("正常加载聊天记录");
        List<EMMessage> messages;
        try {
            // Loads a page older than the first item shown. Any exception, including one from
            // reading that first item, ends the attempt silently.
            messages =conversation.loadMoreMsgFromDB(getItem(0).getMsgId(), PAGESIZE);
        } catch (Exception e1) {
            return;
        }
        // Scrolls to the last of the newly loaded older messages. A page shorter than 20 means the
        // database has nothing older.
        if (messages.size() > 0) {
            refreshSeekTo(messages.size() - 1);
            if (messages.size() != PAGESIZE)
                haveMoreData = false;
            else
                haveMoreData = true;
        } else {
            LogUtils.e("---本地无消息");
            // For course chats an empty local history triggers a server page older than the oldest
            // local message's uuid.
            if (bussType.equals("27")) {
                mAllList = conversation.getAllMessages();
                downLoadCourseMsg(mAllList.get(0).getStringAttribute("uuid",""));
            }else {
                haveMoreData = false;
            }
        }
    }
    /**
     * Keeps seek mode and the load-more switch in step.
     */
    private void setCanLoadMore(boolean canLoadMore) {
        isSeekToHistory = canLoadMore;
        mRefreshHandler.setLoadMoreEnabled(canLoadMore);
    }
    /**
     * Call after init: the listeners installed here use mRefreshHandler, listView, the adapter and
     * the conversation.
     */
    public void setRefresh() {
        LogUtils.e("---setRefresh");
        // 设置是否可以加载跟多
        if (isSeekToHistory)
            mRefreshHandler.setLoadMoreEnabled(true);
        else
            mRefreshHandler.setLoadMoreEnabled(false);
        mRefreshHandler.setRefreshEnabled(true);

        // 刷新加载更多
        mRefreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Both listeners run their work 600 ms later on mHandler.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The pull indicator is closed first, so it closes even when the branches
                        // below return early.
                        mRefreshHandler.refreshComplete();
                        // 从数据库中分页加载消息
                        if (listView.getFirstVisiblePosition() == 0 && haveMoreData) {
                            // 在定点消息
                            if (isSeekToHistory) {
                                // In seek mode mAllList holds exactly what is shown, so its first
                                // element is the oldest visible message.
                                EMMessage firstMsg = mAllList.get(0);
                                // 刷新消息
                                List<EMMessage> list;
                                try {
                                    // Searches upward from 1 ms before the oldest visible message
                                    // for the previous page.
                                    list = loadByTimestamp(firstMsg.getMsgTime() - 1,
                                            EMSearchDirection.UP);
                                } catch (Exception e1) {
                                    return;
                                }
                                if (CollectionUtils.isNotEmpty(list)) {
                                    // Older messages go in front of the list; a page shorter than
                                    // 20 ends further pulls.
                                    mAllList.addAll(0, list);
                                    if (list.size() < PAGESIZE) {
                                        haveMoreData = false;
                                    }
                                    messageAdapter.setMessageList(mAllList);
                                    messageAdapter.notifyDataSetChanged();
                                }
                            } else { // 在正常加载
                                // In the normal view, history pages come from the database through
                                // the conversation.
                                loadHistoryBefore();
                            }
                        } else {
                            // Shown when the list is not at the top or no older data remains.
                            Toast.makeText(listView.getContext(),
                                    listView.getResources().getString(R.string.no_more_messages),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 600);
            }
        });
        mRefreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 刷新消息
                        EMMessage lastMsg = mAllList.get(mAllList.size() - 1);
                        List<EMMessage> list;
                        try {
                            // Searches downward from the newest visible message's time for the
                            // next page.
                            list = loadByTimestamp(lastMsg.getMsgTime(), EMSearchDirection.DOWN);
                        } catch (Exception e1) {
                            return;
                        }finally{
                            // The load-more indicator is always completed, even when the search
                            // throws and the method returns.
                            mRefreshHandler.loadMoreComplete();
                        }
                        if (CollectionUtils.isNotEmpty(list)) {
                            mAllList.addAll(list);
                            messageAdapter.setMessageList(mAllList);
                            // A page shorter than 20, or an empty page, ends seek mode and turns
                            // load-more off.
                            if (list.size() < PAGESIZE) {
                                isSeekToHistory = false;
                                mRefreshHandler.setLoadMoreEnabled(false);
                            }
                        } else {
                            isSeekToHistory = false;
                            mRefreshHandler.setLoadMoreEnabled(false);
                        }
                    }
                }, 600);

            }
        });
    }

    /**
     * Download callback for one voice file. It inserts the prepared message once the file has
     * arrived, or deletes the partial file on failure.
     */
    public class ManagerCallBack extends RequestCallBack<File>
    {
        private  EMMessage msg;
        private  VoiceRecieverBean vb;
        private  String saveFileName;
        /**
         * Private, yet still callable from the enclosing class, which is where insertMessage
         * creates it.
         */
        private   ManagerCallBack(String saveFileName,EMMessage msg,VoiceRecieverBean vb){
            this.saveFileName = saveFileName;
            this.msg = msg;
            this.vb = vb;
        }
        @Override
        public void onStart() { //开始下载请求之前执行此方法

            LogUtils.e("---onStart");
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {//传递下载进度
            LogUtils.e("---onLoading" );
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {//下载成功调用此方法

            LogUtils.e("---onSuccess");
            LogUtils.e("---" + saveFileName);
            // The message is stored only after its audio file exists, then the list redraws
            // (skipped in seek mode).
            conversation.insertMessage(msg);
            refresh();
        }

        @Override
        public void onFailure(HttpException error, String msg) {//下载失败，传递错误信息
            LogUtils.e("---onFailure");
            // Removes whatever was written at the target path, so a later insertMessage finds no
            // file and downloads again.
            AppUtils.deleteFile(saveFileName);
        }

        @Override
        public void onCancelled(){
        }

    }

}
