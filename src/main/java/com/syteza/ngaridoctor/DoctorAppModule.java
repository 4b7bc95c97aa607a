/*
 * Registers a lifecycle module that fetches a remote configuration when it is created, then uses
 * it to set up the chat SDK, push settings and static URL fields, and signs in to chat on login.
 * loadRemoteConfig asks the config service for a JSON string, and both its success and error
 * callbacks end in applyConfig, the error path passing null. applyConfig picks one of two
 * branches: with no usable response it initializes chat with default options, otherwise it reads a
 * "props" object into static Config fields and decrypts the chat app key and password before
 * initializing. Both branches install a message listener that stores business detail messages,
 * posts bus events and decides whether to notify, plus a group listener that drops conversations
 * of destroyed groups or groups the user was removed from.
 */
package com.syteza.ngaridoctor;

import android.content.Context;
import android.text.TextUtils;

import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.event.NewInquieMessageEvent;
import com.syteza.ngaridoctor.event.RefreshChatGroupEvent;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.loginsdk.entry.ClientInfo;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.utils.CryptoUtils;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.syteza.ngarihealth.easymodule.ModuleLifecycle;
import com.syteza.ngarihealth.easymodule.annotation.Module;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMucSharedFile;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.ChatAccountManager;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.controller.MessageStore;
import com.hyphenate.easeui.message.ConversationListManager;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.ui.EaseGroupListener;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.android.tpush.XGPushConfig;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.UserNotifyConfigDTO;
import eh.entity.cdr.Detail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered under the module name ngr_main; among the lifecycle hooks below, only onCreate and
 * onLogin do any work.
 */
@Module("ngr_main")
public class DoctorAppModule implements ModuleLifecycle {
    /**
     * Public JSON content type with a UTF-8 charset, parsed once when the class loads.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Only starts the config request; chat setup happens later inside the subscriber callbacks,
     * not directly in this method.
     */
    @Override
    public void onCreate() {
        loadRemoteConfig();
    }


    /**
     * Low-memory, background, foreground and restore hooks are empty, so nothing in this module
     * reacts to those events.
     */
    @Override
    public void onLowMemory() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onRestore() {

    }

    /**
     * Logout does nothing here; the listeners added in applyConfig are not removed by this module.
     */
    @Override
    public void onLogout() {

    }

    /**
     * Every login starts a chat sign-in with the current session's login info.
     */
    @Override
    public void onLogin() {
        loginChat();
    }

    private void loadRemoteConfig() {
        // A fresh ClientInfo supplies the entrance value; if it is empty, the fixed default
        // entrance string is sent instead.
        final ClientInfo clientInfo = new ClientInfo();
        String entrance;
        if (!StringUtils.isEmpty(clientInfo.entrance)) {
            entrance = clientInfo.entrance;
        } else {
            entrance = "Android@ngari-doctor@0";
        }
        // Sends the entrance and an empty second argument to the config service; the reply arrives
        // as a raw JSON string.
        HttpClient.getInstance().create(MainHttpService.class).queryConfig(entrance,"")
                .compose(RxTransformers.applySchedulers())
                .subscribe(new ResponseObserver<String>() {

                    @Override
                    public void onNext(String remoteUrl) {
                        // Passes the raw response straight on, so any non-empty body other than
                        // "{}" goes down the JSON branch of applyConfig.
                        applyResponse(remoteUrl);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On any request error, null sends applyConfig down its default branch, so
                        // chat is still initialized, just without a remote app key.
                        applyConfig(null);
                    }

                    // Only forwards to applyConfig; it is public but is reachable only through
                    // this anonymous observer.
                    public void applyResponse(String remoteUrl) {
                        applyConfig(remoteUrl);
                    }
                });
    }

    /**
     * Chooses its setup from the response: null, empty or exactly "{}" uses default options, and
     * anything else is parsed as JSON. Example: "{}" takes the default branch, while a body of
     * {"a":1} takes the JSON branch, finds no "props" and returns without initializing chat at
     * all.
     */
    private void applyConfig(String remoteUrl) {
        // Application context, needed later by the push access id and key setters.
        final Context app = AppBootstrap.getInstance().getAppContext();
        if (StringUtils.isEmpty(remoteUrl) || remoteUrl.equals("{}")) {
            ClientInfo clientInfo = new ClientInfo();
            EMOptions options = new EMOptions();
            // The MiPush config is applied only when both the id and the key are non-empty; one
            // value on its own is ignored.
            if (!StringUtils.isEmpty(clientInfo.miPushAppId) && !StringUtils.isEmpty(clientInfo.miPushAppKey)) {
                options.setMipushConfig(clientInfo.miPushAppId, clientInfo.miPushAppKey);
            }
            StringUtils.isEmpty(AppBootstrap.getInstance().getAccessToken());

            // Debug mode is switched on only when EaseUI init reports true.
            if (EaseUI.getInstance().init(AppBootstrap.getInstance().getAppContext(), options)) {
                EMClient.getInstance().setDebugMode(true);
            }

            EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
                @Override
                public void onMessageReceived(List<EMMessage> list) {
                    // A null or empty batch returns before list.get(list.size() - 1) below could
                    // be reached.
                    if (!CollectionUtils.isNotEmpty(list)) {
                        return;
                    }
                    for (EMMessage message : list) {
                        LogUtils.e("---DoctorApplication message: " + message);
                        // Only detail and consultation-detail messages are parsed: the JSON
                        // carried in the message URI becomes a Detail, whose fields are then
                        // overwritten from the message itself, with any missing attribute read as
                        // "".
                        if (MessageTxtImageUtils.isDetailMessage(message) || MessageTxtImageUtils.isConsultatonDetailMessage(message)) {
                            android.net.Uri url = MessageTxtImageUtils.getUri(message);
                            String json = MessageTxtImageUtils.getJsonParam(url);
                            Detail detail = JsonParse.getInstance().getObjectFromJson(json, Detail.class);
                            detail.timestamp = message.getMsgTime();
                            detail.appid = message.getStringAttribute("appId", "");
                            detail.openId = message.getStringAttribute("openId", "");
                            detail.groupName = message.getStringAttribute("groupName", "");
                            detail.msgId = message.getMsgId();
                            detail.type = message.getStringAttribute("busType", "");
                            JsonParse.getInstance().getJsonFromObject(detail);
                            // busType "2", "7" or "3" goes to the inquiry store and raises
                            // NewInquieMessageEvent; every other value, including an empty one,
                            // goes to the consultation store. The event's conversation id is the
                            // recipient (the group or room id) for group and room chats, and the
                            // sender for one-to-one chats.
                            if (detail.type.equals("2") || detail.type.equals("7") || detail.type.equals("3")) {
                                MessageStore.putInquire(detail);
                                String conversationId = message.getChatType() == EMMessage.ChatType.GroupChat ||
                                        message.getChatType() == EMMessage.ChatType.ChatRoom ?
                                        message.getTo() : message.getFrom();
                                EventBus.getDefault().post(new NewInquieMessageEvent(detail, conversationId));
                            } else {
                                MessageStore.putConsultation(detail);
                            }
                        }
                    }
                    // Only the last message of the batch drives the notification below, so a batch
                    // of several messages raises at most one notification.
                    EMMessage lastMsg = list.get(list.size() - 1);
                    String conversationId = lastMsg.getChatType() == EMMessage.ChatType.GroupChat ||
                            lastMsg.getChatType() == EMMessage.ChatType.ChatRoom ?
                            lastMsg.getTo() : lastMsg.getFrom();
                    // Posted once per batch, before the isOtherApp and quiet-hour checks, so the
                    // chat group refresh happens even when no notification is shown.
                    EventBus.getDefault().post(new RefreshChatGroupEvent());
                    // With isOtherApp set, the sender name and message text go out as an
                    // OtherAppMessage event and no local notification is raised.
                    if (LoginManager.isOtherApp) {
                        EventBus.getDefault().post(new EaseNotifier.OtherAppMessage(lastMsg.getStringAttribute("name", ""), EaseUI.getInstance().getNotifier().getMessageContent(lastMsg)));
                        return;
                    }
                    // No notification inside the user's quiet hours
                    UserNotifyConfigDTO config = (UserNotifyConfigDTO) PrefsWriter.get("HomeActivity", "UserNotifyConfig", UserNotifyConfigDTO.class);
                    // Quiet hours apply only when status is "1"; startTime and endTime must begin
                    // with a two-digit hour, or substring or parseInt throws.
                    if (config != null && config.status.equals("1")) {
                        // Entries "00" through "23", so an index equals its hour and each entry
                        // matches the "HH" format of the current hour.
                        List<String> allHonur = new ArrayList<>();
                        List<String> messageHonur = new ArrayList<>();
                        for (int i = 0; i < 24; i++) {
                            allHonur.add(i >= 10 ? i + "" : "0" + i + "");
                        }
                        SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
                        String startTime = config.startTime;
                        String endTime = config.endTime;
                        int starthour = Integer.parseInt(startTime.substring(0, 2));
                        int endhour = Integer.parseInt(endTime.substring(0, 2));
                        String hour = hourFormat.format(new Date());
                        // A same-day window collects the hours from start up to but not including
                        // end and suppresses inside them. Example: 12:00 to 14:00 gives "12" and
                        // "13", so at 13:40 nothing is shown and at 14:05 the notification goes
                        // out.
                        if (starthour < endhour) {
                            for (int i = starthour; i < endhour; i++) {
                                messageHonur.add(allHonur.get(i));
                            }
                            if (messageHonur.contains(hour)) {
                                return;
                            }
                        }
                        // A window that crosses midnight collects the hours outside it, from end
                        // up to start, and suppresses when the current hour is not among them.
                        // Example: 22:00 to 07:00 gives "07" through "21", so 23:10 is suppressed
                        // and 08:00 notifies. Equal start and end hours suppress nothing, and
                        // minutes are never compared.
                        if (starthour > endhour) {
                            for (int i = endhour; i < starthour; i++) {
                                messageHonur.add(allHonur.get(i));
                            }
                            if (!messageHonur.contains(hour)) {
                                return;
                            }
                        }
                    }
                    // Notifies when the app is not running, or is running but not in the
                    // foreground; a foreground app gets no notification from here.
                    if (!AppUtils.isAppRunning(AppBootstrap.getInstance().getAppContext())) {
                        EaseUI.getInstance().getNotifier().onNewMsg(lastMsg);
                    } else {
                        if (!AppUtils.isAppForeground(AppBootstrap.getInstance().getAppContext())) {
                            EaseUI.getInstance().getNotifier().onNewMsg(lastMsg);
                        }
                    }
                }

                // In the default setup, command messages, including recall commands, are ignored;
                // only the remote-config listener acts on them.
                @Override
                public void onCmdMessageReceived(List<EMMessage> list) {

                }

                @Override
                public void onMessageRecalled(List<EMMessage> list) {

                }

                @Override
                public void onMessageChanged(EMMessage emMessage, Object o) {

                }

                @Override
                public void onMessageDelivered(List<EMMessage> list) {

                }

                @Override
                public void onMessageRead(List<EMMessage> list) {

                }
            });

            // The group listener is registered after the message listener in both branches.
            EMClient.getInstance().groupManager().addGroupChangeListener(new GroupChangeListener());
        } else {
            try {
                // A missing "props" object returns here, before any chat init or listener
                // registration.
                JSONObject props = new JSONObject(remoteUrl).optJSONObject("props");
                if (props == null) {
                    return;
                }
                // optString yields "" for an absent key, so these guarded fields keep their
                // earlier Config values when the remote value is missing or empty.
                String jgAppKey = props.optString("jg-android-appkey");
                if (!StringUtils.isEmpty(jgAppKey)) {
                    Config.ngariHost = jgAppKey;
                }
                String secret = props.optString("jg-android-mastersecret");
                if (!StringUtils.isEmpty(secret)) {
                    Config.ngariPath = secret;
                }
                String xgIdStr = props.optString("xg-accessId");
                if (!StringUtils.isEmpty(xgIdStr)) {
                    // A non-numeric accessId throws NumberFormatException, which the final catch
                    // absorbs, so every later step, chat init included, is skipped.
                    Config.lastSyncTime = Long.parseLong(xgIdStr);
                    XGPushConfig.setAccessId(app, Config.lastSyncTime);
                }
                String xgKeyStr = props.optString("xg-accessKey");
                if (!StringUtils.isEmpty(xgKeyStr)) {
                    Config.clinicPath = xgKeyStr;
                    XGPushConfig.setAccessKey(app, Config.clinicPath);
                }
                // The five fields that follow are assigned without a check, so an absent key sets
                // the field to "".
                Config.clinicHost = props.optString("umeng-shareWXAppKey");
                Config.registInfoUrl = props.optString("regist_info");
                Config.signInfoUrl = props.optString("sign_info");
                Config.serviceAgreementUrl = props.optString("service_agreement");
                Config.incomeInfoUrl = props.optString("income_info");
                String appKey = props.optString("hx-appKey");
                // The chat app key arrives encrypted and is decrypted before it goes into the
                // options.
                String strappKey = CryptoUtils.decrypt(appKey, "your_config_key");
                ClientInfo clientInfo = new ClientInfo();
                EMOptions options = new EMOptions();
                options.setAppKey(strappKey);
                if (!StringUtils.isEmpty(clientInfo.miPushAppId) && !StringUtils.isEmpty(clientInfo.miPushAppKey)) {
                    options.setMipushConfig(clientInfo.miPushAppId, clientInfo.miPushAppKey);
                }
                StringUtils.isEmpty(AppBootstrap.getInstance().getAccessToken());

                if (EaseUI.getInstance().init(AppBootstrap.getInstance().getAppContext(), options)) {
                    EMClient.getInstance().setDebugMode(true);
                }
                // Incoming messages are handled the same way as in the default branch; this
                // listener differs only in its command and recall callbacks.
                EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
                    @Override
                    public void onMessageReceived(List<EMMessage> list) {
                        if (!CollectionUtils.isNotEmpty(list)) {
                            return;
                        }
                        for (EMMessage message : list) {
                            LogUtils.e("---DoctorApplication message: " + message);
                            if (MessageTxtImageUtils.isDetailMessage(message) || MessageTxtImageUtils.isConsultatonDetailMessage(message)) {
                                android.net.Uri url = MessageTxtImageUtils.getUri(message);
                                String json = MessageTxtImageUtils.getJsonParam(url);
                                Detail detail = JsonParse.getInstance().getObjectFromJson(json, Detail.class);
                                detail.timestamp = message.getMsgTime();
                                detail.appid = message.getStringAttribute("appId", "");
                                detail.openId = message.getStringAttribute("openId", "");
                                detail.groupName = message.getStringAttribute("groupName", "");
                                detail.msgId = message.getMsgId();
                                detail.type = message.getStringAttribute("busType", "");
                                JsonParse.getInstance().getJsonFromObject(detail);
                                if (detail.type.equals("2") || detail.type.equals("7") || detail.type.equals("3")) {
                                    MessageStore.putInquire(detail);
                                    String conversationId = message.getChatType() == EMMessage.ChatType.GroupChat ||
                                            message.getChatType() == EMMessage.ChatType.ChatRoom ?
                                            message.getTo() : message.getFrom();
                                    EventBus.getDefault().post(new NewInquieMessageEvent(detail, conversationId));
                                } else {
                                    MessageStore.putConsultation(detail);
                                }
                            }
                        }
                        EMMessage lastMsg = list.get(list.size() - 1);
                        String conversationId = lastMsg.getChatType() == EMMessage.ChatType.GroupChat ||
                                lastMsg.getChatType() == EMMessage.ChatType.ChatRoom ?
                                lastMsg.getTo() : lastMsg.getFrom();
                        EventBus.getDefault().post(new RefreshChatGroupEvent());
                        if (LoginManager.isOtherApp) {
                            EventBus.getDefault().post(new EaseNotifier.OtherAppMessage(lastMsg.getStringAttribute("name", ""), EaseUI.getInstance().getNotifier().getMessageContent(lastMsg)));
                            return;
                        }
                        // No notification inside the user's quiet hours
                        UserNotifyConfigDTO config = (UserNotifyConfigDTO) PrefsWriter.get("HomeActivity", "UserNotifyConfig", UserNotifyConfigDTO.class);
                        if (config != null && config.status.equals("1")) {
                            List<String> allHonur = new ArrayList<>();
                            List<String> messageHonur = new ArrayList<>();
                            for (int i = 0; i < 24; i++) {
                                allHonur.add(i >= 10 ? i + "" : "0" + i + "");
                            }
                            SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
                            String startTime = config.startTime;
                            String endTime = config.endTime;
                            int starthour = Integer.parseInt(startTime.substring(0, 2));
                            int endhour = Integer.parseInt(endTime.substring(0, 2));
                            String hour = hourFormat.format(new Date());
                            if (starthour < endhour) {
                                for (int i = starthour; i < endhour; i++) {
                                    messageHonur.add(allHonur.get(i));
                                }
                                if (messageHonur.contains(hour)) {
                                    return;
                                }
                            }
                            if (starthour > endhour) {
                                for (int i = endhour; i < starthour; i++) {
                                    messageHonur.add(allHonur.get(i));
                                }
                                if (!messageHonur.contains(hour)) {
                                    return;
                                }
                            }
                        }
                        if (!AppUtils.isAppRunning(AppBootstrap.getInstance().getAppContext())) {
                            EaseUI.getInstance().getNotifier().onNewMsg(lastMsg);
                        } else {
                            if (!AppUtils.isAppForeground(AppBootstrap.getInstance().getAppContext())) {
                                EaseUI.getInstance().getNotifier().onNewMsg(lastMsg);
                            }
                        }
                    }

                    @Override
                    public void onCmdMessageReceived(List<EMMessage> list) {
                        // Logs the first command before the loop, so the list is expected to hold
                        // at least one message.
                        LogUtils.e("---onCmdMessageReceived: "+list.get(0));
                        for (EMMessage msg : list) {
                            // Only the "ngari_recall" action is handled, and the body is cast to a
                            // command body for every message in the batch.
                            if (((EMCmdMessageBody) msg.getBody()).action().equals("ngari_recall")) {
                                // A recall sent from the PC client removes the original message locally
                                if (msg.ext().containsKey("sendRecallClient")){
                                    // A "pc_recall" finds, in the conversation named by the
                                    // command's recipient, the first message whose non-empty uuid
                                    // equals the command's, copies that message's time into the
                                    // command's recallTime attribute and removes it. If the
                                    // conversation is missing or has no last message, the method
                                    // returns and any later commands in the batch are skipped.
                                    if (msg.getStringAttribute("sendRecallClient","").equals("pc_recall")){
                                        EMConversation cmdConversation = EMClient.getInstance().chatManager().getConversation(msg.getTo());
                                        if (cmdConversation!=null&&cmdConversation.getLastMessage()!=null){
                                            List<EMMessage> messages = cmdConversation.getAllMessages();
                                            for (int i = 0; i < messages.size(); i++) {
                                                if (messages.get(i).ext().get("uuid")!=null&&msg.ext().get("uuid")!=null&&!TextUtils.isEmpty(messages.get(i).ext().get("uuid").toString())&&!TextUtils.isEmpty(msg.ext().get("uuid").toString())){
                                                    if (messages.get(i).ext().get("uuid").equals(msg.ext().get("uuid"))){
                                                        LogUtils.e("---onRemoveMessage: "+msg.ext().get("uuid"));
                                                        msg.setAttribute("recallTime", String.valueOf(messages.get(i).getMsgTime()));
                                                        cmdConversation.removeMessage(messages.get(i).getMsgId());
                                                        break;
                                                    }
                                                }
                                            }
                                        }else {
                                            return;
                                        }
                                    }
                                }
                                // Save a local notice in place of the recalled message
                                EMMessage message = EMMessage.createTxtSendMessage("撤回了一条消息", msg.conversationId());
                                try {
                                    message.setFrom(msg.getFrom());
                                    message.setTo(msg.getTo());
                                    // recallTime comes from the pc_recall lookup above or from the
                                    // command itself; these attribute reads have no default and
                                    // throw HyphenateException when a value is absent, which the
                                    // catch turns into a skipped notice.
                                    message.setMsgTime(Long.parseLong(msg.getStringAttribute("recallTime")));
                                    message.setLocalTime(Long.parseLong(msg.getStringAttribute("recallTime")));
                                    message.setAttribute("groupName",msg.getStringAttribute("groupName"));
                                    message.setAttribute("avatar",msg.getStringAttribute("avatar"));
                                    message.setAttribute("busType",msg.getStringAttribute("busType"));
                                    message.setAttribute("busId",msg.getStringAttribute("busId"));
                                    message.setAttribute("uuid",msg.getStringAttribute("uuid"));
                                    message.setAttribute("name",msg.getStringAttribute("name"));
                                    message.setAttribute("msgType",msg.getStringAttribute("msgType"));
                                    // Marked SUCCESS and saved locally with saveMessage, so the
                                    // notice shows as delivered without being sent to the server.
                                    message.setStatus(EMMessage.Status.SUCCESS);
                                    EMClient.getInstance().chatManager().saveMessage(message);
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onMessageRecalled(List<EMMessage> list) {
                        // The SDK's own recall callback is only logged, using the first message of
                        // the batch.
                        LogUtils.e("---onMessageRecalled: "+list.get(0));
                    }

                    @Override
                    public void onMessageChanged(EMMessage emMessage, Object o) {

                    }

                    @Override
                    public void onMessageDelivered(List<EMMessage> list) {

                    }

                    @Override
                    public void onMessageRead(List<EMMessage> list) {

                    }
                });

                // The chat password is also decrypted from props into the static field used by
                // ChatAccountManager, and the chat id prefix is taken as is.
                ChatAccountManager.CHAT_PASSWORD = CryptoUtils.decrypt(props.optString("hx-password"), "your_config_key");
                EnvironmentConfig.environment.setChatIdPrefix(props.optString("hx-userprefix"));
                EMClient.getInstance().groupManager().addGroupChangeListener(new GroupChangeListener());
                // Set last and without a check, so it stays unchanged whenever an earlier step
                // throws.
                Config.remoteClinicUrl = props.optString("remote_clinic");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands the session's login info to ChatAccountManager and sends each callback outcome back to
     * it as a success or a failure.
     */
    private void loginChat() {
        ChatAccountManager.chatLogin(AppSession.getInstance().getLoginInfo(), new EMCallBack() {
            @Override
            public void onSuccess() {
                ChatAccountManager.onChatSuccess();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ChatAccountManager.onChatFail(errorCode, errorMsg);
            }

            @Override
            public void onProgress(int i, String s) {
                // A progress code of 200 counts as success, and any other progress code is
                // reported as a failure. onError also reports a failure.
                if (i == 200) {
                    ChatAccountManager.onChatSuccess();
                } else {
                    ChatAccountManager.onChatFail(i, s);
                }
            }
        });

    }

    /**
     * An inner class, created once in each branch of applyConfig; it reacts to only two events,
     * the destruction of a group and the removal of the current user from a group.
     */
    class GroupChangeListener extends EaseGroupListener {

        @Override
        public void onGroupDestroyed(String groupId, String groupName) {
            // The conversation is deleted through the static method first, and then onResume is
            // called on the manager for the app context.
            ConversationListManager.deleteConversation(groupId);
            ConversationListManager.getInstance(AppBootstrap.getInstance().getAppContext()).onResume();
        }

        @Override
        public void onMemberExited(String groupId, String member) {
            // A member leaving is only logged; the conversation is kept.
            LogUtils.e("consult :groupId: "+groupId+" member: "+member);
        }

        @Override
        public void onUserRemoved(String groupId, String groupName) {
            // Removal from a group is handled exactly like its destruction.
            ConversationListManager.deleteConversation(groupId);
            ConversationListManager.getInstance(AppBootstrap.getInstance().getAppContext()).onResume();
        }

        /**
         * Announcement and shared-file changes are ignored.
         */
        @Override
        public void onAnnouncementChanged(String s, String s1) {

        }

        @Override
        public void onSharedFileAdded(String s, EMMucSharedFile sharedFile) {

        }

        @Override
        public void onSharedFileDeleted(String s, String s1) {

        }
    }
}
