// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves.
// Registering hands back a token made on this device; deliverNotification hands a notification to the
// app's XGPushBaseReceiver (declared in the manifest for ACTION_FEEDBACK).
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class XGPushManager {
    private static String token;
    private static String account;

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        XGPushManager.account = account;
        callback.onSuccess(token, 0);
    }

    public static void delAccount(Context context, String account, XGIOperateCallback callback) {
        XGPushManager.account = null;
        callback.onSuccess(token, 0);
    }

    /** The notification click that opened the activity; none here, as notifications start no activity. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }

    /** Hands a notification to the app's receiver: shown, or clicked by the user. */
    public static void deliverNotification(Context context, boolean clicked, String title, String content, String customContent) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
        intent.putExtra("TPUSH.FEEDBACK", clicked ? XGPushBaseReceiver.FEEDBACK_CLICKED : XGPushBaseReceiver.FEEDBACK_SHOWED);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("custom_content", customContent);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
