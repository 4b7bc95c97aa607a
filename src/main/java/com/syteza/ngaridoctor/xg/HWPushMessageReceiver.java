/*
 * Handles HMS push callbacks. A non-empty token is stored in the session, sent to the Hyphenate
 * chat server under the app id from ClientInfo, and registered with PushRegistry. Each arriving
 * message bumps a process-wide counter that is then passed to a_2.a.
 */
package com.syteza.ngaridoctor.xg;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.push.PushRegistry;
import com.syteza.ngaridoctor.loginsdk.entry.ClientInfo;
import com.huawei.hms.support.api.push.PushReceiver;
import com.hyphenate.chat.EMClient;

public class HWPushMessageReceiver extends PushReceiver {
    /**
     * Shared by every receiver instance and never reset here; it grows by one per onPushMsg call.
     */
    public static int pushCount;
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // A null or empty token only logs a failure and leaves the stored session token unchanged.
        if (token != null && !token.equals("")) {
            Log.d("HWHMSPush", "register huawei hms push token success token:" + token);
            AppSession.hwPushToken=token;
            ClientInfo clientInfo=new ClientInfo();
            EMClient.getInstance().sendHMSPushTokenToServer(clientInfo.hwPushAppId, token);
            PushRegistry.getInstance().register(token);
        } else {
            Log.e("HWHMSPush", "register huawei hms push token fail!");
        }
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        pushCount += 1;
        com.huawei.android.hms.agent.a_2.a(pushCount, context);
        return false;
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
    }

}
