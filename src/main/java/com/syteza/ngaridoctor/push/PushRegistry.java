package com.syteza.ngaridoctor.push;

import android.app.Application;

import com.android.sys.utils.StringUtils;
import com.hyphenate.chat.EMClient;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.loginsdk.entry.ClientInfo;

/**
 * The Huawei push channel, the one PushRegistrar leaves out: the token the device got from
 * Huawei is kept in the session and handed to the chat server, so that chat messages reach the
 * doctor as Huawei notifications; unregister takes it back.
 */
public class PushRegistry {
    private static PushRegistry instance;
    private Application application;

    public static synchronized PushRegistry getInstance() {
        if (instance == null) {
            instance = new PushRegistry();
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public void register(String token) {
        if (StringUtils.isEmpty(token)) {
            return;
        }
        AppSession.hwPushToken = token;
        EMClient.getInstance().sendHMSPushTokenToServer(new ClientInfo().hwPushAppId, token);
    }

    public void unregister() {
        AppSession.hwPushToken = null;
        EMClient.getInstance().sendHMSPushTokenToServer(new ClientInfo().hwPushAppId, "");
    }
}
