// Stand-in for the Hyphenate IM SDK client (com.hyphenate.chat.EMClient), which no registry serves.
// Works in memory: login accepts the user the app gives, messages sent are kept per conversation.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EMClient {
    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatRoomManager chatroomManager = new EMChatRoomManager();
    private final List<EMConnectionListener> connectionListeners = new ArrayList<>();
    private final Set<String> accounts = new HashSet<>();
    private Context context;
    private EMOptions options;
    private String currentUser;
    private boolean connected;
    private String pushToken;

    public static EMClient getInstance() {
        return instance;
    }

    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Does nothing, whereas the Hyphenate SDK turns its debug logging on or off with it.
     */
    public void setDebugMode(boolean debugMode) {
    }

    /**
     * Accepts the user the app gives and connects. The chat server is not asked: a check of the
     * password against the app's server stand-in would go here.
     */
    public void login(String userName, String password, EMCallBack callback) {
        currentUser = userName;
        connected = true;
        for (EMConnectionListener listener : new ArrayList<>(connectionListeners)) {
            listener.onConnected();
        }
        callback.onSuccess();
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        connected = false;
        currentUser = null;
        if (unbindToken) {
            pushToken = null;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Never throws and ignores the password. The Hyphenate SDK registers the account on its server
     * and throws HyphenateException when that fails, for example when the name is taken.
     */
    public void createAccount(String userName, String password) throws HyphenateException {
        accounts.add(userName);
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void sendHMSPushTokenToServer(String appId, String token) {
        pushToken = token;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatroomManager;
    }
}
