package com.hyphenate.easeui.controller;

import android.app.Activity;
import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;
import com.syteza.ngaridoctor.AppBootstrap;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry of the chat UI: starts the IM client once, keeps the notifier, the user profile provider
 * and the chat screens now in front.
 */
public class EaseUI {
    private static EaseUI instance;
    private boolean inited;
    private EaseNotifier notifier;
    private EaseUserProfileProvider userProvider;
    private final List<Activity> activityList = new ArrayList<>();

    public synchronized static EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    /** The group conversation under that id; an empty one when the device has none yet, as its callers read it straight away. */
    public static EMConversation getConversation(String conversationId) {
        return EMClient.getInstance().chatManager().getConversation(conversationId, EMConversation.EMConversationType.GroupChat, true);
    }

    /**
     * Starts the IM client; true only for the call that did it.
     */
    public synchronized boolean init(Context context, EMOptions options) {
        if (inited) {
            return false;
        }
        EMClient.getInstance().init(context, options);
        notifier = new EaseNotifier(context.getApplicationContext());
        inited = true;
        return true;
    }

    public EaseNotifier getNotifier() {
        // 通知栏在登录聊天前也可用(进入前台时清除通知)
        if (notifier == null) {
            notifier = new EaseNotifier(AppBootstrap.getInstance().getAppContext());
        }
        return notifier;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
        this.userProvider = userProvider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }

    public void pushActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(0, activity);
        }
    }

    public void popActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * Nick and avatar of chat users, learnt from their messages.
     */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);

        void put(EMMessage message);
    }
}
