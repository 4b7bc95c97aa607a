// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface), which no registry serves.
// init hands the app's JPushMessageReceiver a registration id made on this device and connects;
// deliverNotification hands it a notification (the receiver is declared in the manifest for ACTION_MESSAGE).
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.service.JPushMessageReceiver;

import java.util.UUID;

public class JPushInterface {
    private static boolean debug;
    private static boolean stopped;
    private static String registrationId;
    private static String alias;

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    public static void init(Context context) {
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
        stopped = false;
        send(context, JPushMessageReceiver.EVENT_REGISTER, null);
        send(context, JPushMessageReceiver.EVENT_CONNECTED, null);
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /** Hands a notification to the app's receiver: arrived, or opened by the user. Nothing while stopped. */
    public static void deliverNotification(Context context, boolean opened, String title, String content, String extras) {
        if (stopped) {
            return;
        }
        NotificationMessage message = new NotificationMessage();
        message.msgId = String.valueOf(System.currentTimeMillis());
        message.notificationTitle = title;
        message.notificationContent = content;
        message.notificationExtras = extras;
        send(context, opened ? JPushMessageReceiver.EVENT_OPENED : JPushMessageReceiver.EVENT_ARRIVED, message);
    }

    private static void send(Context context, String event, NotificationMessage message) {
        Intent intent = new Intent(JPushMessageReceiver.ACTION_MESSAGE);
        intent.putExtra("event", event);
        intent.putExtra("registrationId", registrationId);
        if (message != null) {
            intent.putExtra("msgId", message.msgId);
            intent.putExtra("title", message.notificationTitle);
            intent.putExtra("content", message.notificationContent);
            intent.putExtra("extras", message.notificationExtras);
        }
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
