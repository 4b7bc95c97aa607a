/*
 * Sets up the chat SDK when the module is created, but only if LoginManager.useEventBus is true.
 * It builds options with optional push and app keys, initialises EaseUI and attaches one message
 * listener. That listener parses detail messages into Detail records, files them as inquiries or
 * consultations and posts events. It then uses the last message of each batch to refresh chat
 * groups and either post an in-app notice or raise a system notification outside quiet hours. The
 * login and logout hooks delegate to ChatAccountManager, whose callback queue is drained when chat
 * login reports back.
 */
package com.hyphenate.easeui;

import android.net.Uri;

import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.NewInquieMessageEvent;
import com.syteza.ngaridoctor.event.RefreshChatGroupEvent;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.loginsdk.entry.ClientInfo;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.syteza.ngarihealth.easymodule.ModuleLifecycle;
import com.syteza.ngarihealth.easymodule.annotation.Module;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.controller.MessageStore;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.lidroid.xutils.util.LogUtils;
import de.greenrobot.event.EventBus;

import eh.entity.base.UserNotifyConfigDTO;
import eh.entity.cdr.Detail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 环信组件配置
 */

@Module("ngr_easeui")
public class EaseModuleLife implements ModuleLifecycle {
    @Override
    public void onCreate() {
        if (LoginManager.useEventBus) {
            ClientInfo clientInfo = new ClientInfo();
            EMOptions options = new EMOptions();
            // The MiPush config is set only when both id and key are non-empty; having one without
            // the other skips it.
            if (!StringUtils.isEmpty(clientInfo.miPushAppId) &&
                    !StringUtils.isEmpty(clientInfo.miPushAppKey)) {
                options.setMipushConfig(clientInfo.miPushAppId, clientInfo.miPushAppKey);
            }

            StringUtils.isEmpty(AppBootstrap.getInstance().getAccessToken());
            // The environment's app key goes into the options only when it is non-empty.
            if (!StringUtils.isEmpty(EnvironmentConfig.environment.gethxappKey())) {
                options.setAppKey(EnvironmentConfig.environment.gethxappKey());
            }

            // Debug logging is turned on only when init reports true.
            if (EaseUI.getInstance().init(AppBootstrap.getInstance().getAppContext(), options)) {
                EMClient.getInstance().setDebugMode(true);
            }

            //监听收到的消息
            EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
                @Override
                public void onMessageReceived(List<EMMessage> list) {
                    // An empty batch returns before anything is stored or posted, which also keeps
                    // list.get(list.size() - 1) below from reading index -1.
                    if (!CollectionUtils.isNotEmpty(list)) {
                        return;
                    }
                    for (EMMessage message : list) {
                        LogUtils.e("---DoctorApplication message: " + message);
                        // Only detail and consultation-detail messages carry a record. Its JSON
                        // sits in a parameter of the message URI and is enriched with the message
                        // time, the message id and string attributes, each defaulting to empty.
                        if (MessageTxtImageUtils.isDetailMessage(message) || MessageTxtImageUtils.isConsultatonDetailMessage(message)) {
                            Uri messageBody = MessageTxtImageUtils.getUri(message);
                            //咨询url字段
                            String url = MessageTxtImageUtils.getJsonParam(messageBody);
                            Detail urlObject = JsonParse.getInstance().getObjectFromJson(url, Detail.class);
                            urlObject.timestamp = message.getMsgTime();
                            urlObject.appid = message.getStringAttribute("appId", "");
                            urlObject.openId = message.getStringAttribute("openId", "");
                            urlObject.groupName = message.getStringAttribute("groupName", "");
                            urlObject.msgId = message.getMsgId();
                            //商业类型
                            urlObject.type = message.getStringAttribute("busType", "");
                            url = JsonParse.getInstance().getJsonFromObject(urlObject);
                            // A busType of 2, 7 or 3 goes to the inquiry store and raises
                            // NewInquieMessageEvent; every other value, including the empty
                            // default, goes to the consultation store.
                            if (urlObject.type.equals("2") || urlObject.type.equals("7") || urlObject.type.equals("3")) {

                                MessageStore.putInquire(urlObject);
                                String openid;
                                EMMessage.ChatType chatType = message.getChatType();
                                // Group and chat-room messages are keyed by the recipient, which
                                // is the group; one-to-one chats are keyed by the sender.
                                if (chatType == EMMessage.ChatType.GroupChat || chatType == EMMessage.ChatType.ChatRoom) {
                                    openid = message.getTo();
                                } else {
                                    openid = message.getFrom();
                                }
                                EventBus.getDefault().post(new NewInquieMessageEvent(urlObject, openid));
                            } else {
                                MessageStore.putConsultation(urlObject);
                            }
                        }

                    }
                    // Only the newest message in the batch drives the refresh event and the
                    // notification, so a batch raises at most one notice.
                    EMMessage message = list.get(list.size() - 1);
                    String openid;
                    EMMessage.ChatType chatType = message.getChatType();
                    if (chatType == EMMessage.ChatType.GroupChat || chatType == EMMessage.ChatType.ChatRoom) {
                        openid = message.getTo();
                    } else {
                        openid = message.getFrom();
                    }
                    EventBus.getDefault().post(new RefreshChatGroupEvent());
                    // OtherAppMessage hands display to an event subscriber. The else branch, with
                    // quiet hours and system notifications, runs only if useEventBus is false when
                    // a message arrives.
                    if (LoginManager.useEventBus) {
                        String senderName = message.getStringAttribute("name", "");
                        String content = EaseUI.getInstance().getNotifier().getMessageContent(message);
                        EventBus.getDefault().post(new EaseNotifier.OtherAppMessage(senderName, content));
                    } else {

                        //设置消息提醒时间段
                        UserNotifyConfigDTO reminder = (UserNotifyConfigDTO) PrefsWriter.get("HomeActivity", "UserNotifyConfig", UserNotifyConfigDTO.class);
                        if (reminder != null) {
                            // Quiet hours apply only when status is "1". Each hour is the first
                            // two characters of startTime and endTime, and the current hour uses
                            // the same zero-padded HH form as allHours, so 9 becomes "09".
                            if (reminder.status.equals("1")) {
                                List<String> allHours = new ArrayList<>();
                                List<String> spannedHours = new ArrayList<>();
                                for (int i = 0; i < 24; i++) {
                                    allHours.add((i < 10 ? ("0" + i) : i) + "");
                                }
                                SimpleDateFormat sdf = new SimpleDateFormat("HH");
                                String start = reminder.startTime;
                                String end = reminder.endTime;
                                int st = Integer.parseInt(start.substring(0, 2));
                                int en = Integer.parseInt(end.substring(0, 2));
                                String nowT = sdf.format(new Date());
                                // Same-day window: start 12 and end 14 list hours 12 and 13, so a
                                // message in those hours returns without a notice; the end hour
                                // itself is allowed.
                                if (st < en) {
                                    for (int i = st; i < en; i++) {
                                        spannedHours.add(allHours.get(i));
                                    }
                                    if (spannedHours.contains(nowT)) {
                                        return;
                                    }
                                }
                                // Overnight window: start 22 and end 7 list the allowed hours 7 to
                                // 21, so a message at 23 or at 6 returns silently. Equal start and
                                // end hours suppress nothing.
                                if (st > en) {

                                    for (int i = en; i < st; i++) {
                                        spannedHours.add(allHours.get(i));
                                    }
                                    if (!spannedHours.contains(nowT)) {
                                        return;
                                    }
                                }
                            }
                        }
                        // A notification is raised when the screen is off, or when it is on and
                        // the app is in the background; a foreground app with the screen on gets
                        // none.
                        boolean isScreenOn = AppUtils.isScreenOn(AppBootstrap.getInstance().getAppContext());
                        if (!isScreenOn) {
                            EaseUI.getInstance().getNotifier().onNewMsg(message);
                        } else {
                            //如果处于后台的情况下才会收到通知提醒
                            if (!AppUtils.isAppForeground(AppBootstrap.getInstance().getAppContext())) {
                                EaseUI.getInstance().getNotifier().onNewMsg(message);
                            }
                        }
                    }

                }

                @Override
                public void onCmdMessageReceived(List<EMMessage> list) {

                }

                @Override
                public void onMessageRead(List<EMMessage> list) {

                }

                @Override
                public void onMessageDelivered(List<EMMessage> list) {

                }

                @Override
                public void onMessageRecalled(List<EMMessage> list) {

                }

                @Override
                public void onMessageChanged(EMMessage emMessage, Object o) {

                }
            });
        }
    }

    @Override
    public void onForeground() {
        // Clears the notifier's chat notification whenever the app comes to the foreground.
        EaseUI.getInstance().getNotifier().cancelNotificaton();
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onRestore() {

    }

    public void onStop() {

    }

    @Override
    public void onLogin() {
        // Chat login starts only when useEventBus is true, and success drains the queued
        // LoginCallbacks as successful.
        if (LoginManager.useEventBus) {
            ChatAccountManager.chatLogin(AppSession.getInstance().getLoginInfo(), new EMCallBack() {
                @Override
                public void onSuccess() {
                    ChatAccountManager.onChatSuccess();
                }

                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onProgress(int progress, String status) {
                    // A progress value of 200 drains the queue as success; any other value fails
                    // every queued callback, with that value as the error code and status as the
                    // message.
                    if (progress == 200) {
                        ChatAccountManager.onChatSuccess();
                    } else {
                        ChatAccountManager.onChatFail(progress, status);
                    }
                }
            });
        }
    }

    @Override
    public void onLogout() {
        // Logging out of the app also logs out of chat, without waiting for the result.
        ChatAccountManager.loginOut();
    }
}
