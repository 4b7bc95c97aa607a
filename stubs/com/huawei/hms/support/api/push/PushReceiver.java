// Stand-in for the Huawei HMS push SDK (com.huawei.hms.support.api.push.PushReceiver), which no registry
// serves: base of the app's receiver. requestToken and deliverMessage hand it a token made on this device
// and push messages (the receiver is declared in the manifest for ACTION_PUSH).
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH = "com.huawei.android.push.intent.RECEIVE";

    public enum Event {NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN}

    private static String token;

    public static void requestToken(Context context) {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        send(context, new Intent(ACTION_PUSH).putExtra("token", token));
    }

    public static void deliverMessage(Context context, byte[] msg) {
        send(context, new Intent(ACTION_PUSH).putExtra("msg", msg));
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_PUSH.equals(intent.getAction())) {
            return;
        }
        if (intent.hasExtra("token")) {
            onToken(context, intent.getStringExtra("token"), new Bundle());
        } else if (intent.hasExtra("msg")) {
            onPushMsg(context, intent.getByteArrayExtra("msg"), new Bundle());
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
