/*
 * Bridges JPush callbacks into the app's XG-style handling. When a notification arrives or is
 * opened, its title, content, extras and id are copied into a broadcast that carries the XG
 * feedback action and is restricted to this app's package. On connection, the logged-in doctor's
 * loginId is set as the JPush alias. The remaining callbacks only log or defer to the JPush base
 * receiver.
 */
package com.syteza.ngaridoctor.xg;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;

public class JGPushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.e("PushMessageReceiver", "[onMessage] " + customMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Log.e("PushMessageReceiver", "[onNotifyMessageOpened] " + message);
        try {

            String action = "com.tencent.android.tpush.action.FEEDBACK";
            Intent intent = new Intent(action);
            // Feedback code 4 here and 5 in onNotifyMessageArrived are the only difference in this
            // header between the opened and arrived broadcasts; channel 3 is shared.
            intent.putExtra("TPUSH.FEEDBACK", 4);
            intent.putExtra("PUSH.CHANNEL", 3);

            String title, content, custom;
            title = message.notificationTitle;
            content = message.notificationContent;
            // Missing extras become an empty string, so custom_content is never null in the
            // broadcast.
            custom = StringUtils.isEmpty(message.notificationExtras) ? "" : message.notificationExtras;
            intent.putExtra("content", content);
            intent.putExtra("title", title);
            intent.putExtra("custom_content", custom);
            // Only the opened broadcast carries action 0; the arrived one omits this extra.
            intent.putExtra("action", 0);
            intent.putExtra("type", 2);
            if (!StringUtils.isEmpty(message.msgId)) {
                // A msgId that is not a decimal number makes Long.valueOf throw, and the catch
                // below then drops the whole broadcast.
                intent.putExtra("msgId", Long.valueOf(message.msgId));
            }
            // Seconds rather than milliseconds: 12345 ms becomes 12.
            intent.putExtra("timestamps", System.currentTimeMillis() / 1000);
            // Setting the package keeps the broadcast inside this app.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.e("PushMessageReceiver", "[onMultiActionClicked] 用户点击了通知栏按钮");
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Log.e("PushMessageReceiver", "[onNotifyMessageArrived] " + message);
        try {
            String action = "com.tencent.android.tpush.action.FEEDBACK";
            Intent intent = new Intent(action);
            intent.putExtra("TPUSH.FEEDBACK", 5);
            intent.putExtra("PUSH.CHANNEL", 3);

            String title, content, custom;
            title = message.notificationTitle;
            content = message.notificationContent;
            custom = StringUtils.isEmpty(message.notificationExtras) ? "" : message.notificationExtras;
            // The regex matches one literal backslash and removes each one, so extras received as
            // {\"id\":7} are broadcast as {"id":7}; opened notifications keep theirs.
            custom = custom.replaceAll("\\\\", "");
            intent.putExtra("content", content);
            intent.putExtra("title", title);
            intent.putExtra("custom_content", custom);
            intent.putExtra("type", 2);
            if (!StringUtils.isEmpty(message.msgId)) {
                intent.putExtra("msgId", Long.valueOf(message.msgId));
            }
            intent.putExtra("timestamps", System.currentTimeMillis() / 1000);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Throwable e) {
            Log.e("PushMessageReceiver", "[onNotifyMessageArrived] feedback broadcast failed", e);
        }

    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.e("PushMessageReceiver", "[onNotifyMessageDismiss] " + message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        Log.e("PushMessageReceiver", "[onRegister] " + registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        Log.e("PushMessageReceiver", "[onConnected] " + isConnected);

        Log.e("PushMessageReceiver", "[loginId] " + AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().loginId);
        // Reads loginId through the session's login info on every connect, so it expects a
        // logged-in doctor whenever JPush connects; the sequence is always 0.
        JPushInterface.setAlias(context, 0,  AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().loginId);

    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e("PushMessageReceiver", "[onCommandResult] " + cmdMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // Tag, alias and mobile-number results fall through to the JPush base receiver unchanged.
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        Log.e("PushMessageReceiver", "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }
}
