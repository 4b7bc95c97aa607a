/*
 * Alerts the user to incoming chat messages: onNewMsg posts (or replaces) one notification under a
 * fixed id, with a ticker line built from the sender's "name" attribute and a one-line summary of
 * the body, then vibrates and plays the default notification sound. The constructor must run
 * first, since on Android 8 and later it registers the channel the notification is posted to.
 * Sound and vibration are throttled through lastNotifyTime, and cancelNotificaton removes the
 * single notification.
 */
package com.hyphenate.easeui.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;

/**
 * Tells the doctor about new chat messages: a notification, a short vibration and the default
 * notification sound.
 */
public class EaseNotifier {
    /**
     * One id for every message, so each new message replaces the previous notification instead of
     * stacking.
     */
    private static final int NOTIFY_ID = 0x155;
    private static final String CHANNEL_ID = "chat";
    private final Context appContext;
    private final NotificationManager notificationManager;
    private long lastNotifyTime;

    public EaseNotifier(Context context) {
        appContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, and notifications on those versions need
        // one.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.ease_notify_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public synchronized void onNewMsg(EMMessage message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(appContext.getApplicationInfo().icon)
                .setContentTitle(appContext.getString(R.string.ease_notify_title))
                .setContentText(getTickerNotifyText(message))
                .setTicker(getTickerNotifyText(message))
                .setAutoCancel(true);
        notificationManager.notify(NOTIFY_ID, builder.build());
        vibrateAndPlayTone(message);
    }

    /**
     * At most once a second, so a burst of messages rings once.
     */
    public void vibrateAndPlayTone(EMMessage message) {
        // E.g. a message at 10.000 s rings and sets lastNotifyTime; one at 10.600 s returns here;
        // one at 11.100 s rings again.
        if (System.currentTimeMillis() - lastNotifyTime < 1000) {
            return;
        }
        lastNotifyTime = System.currentTimeMillis();
        Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Pattern in milliseconds: wait 0, vibrate 180, pause 80, vibrate 120; repeat index -1
            // plays it once.
            vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
        }
        Ringtone ringtone = RingtoneManager.getRingtone(appContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public void cancelNotificaton() {
        notificationManager.cancel(NOTIFY_ID);
    }

    /**
     * What the message says, as one line: its text, or the kind of message it is.
     */
    public String getMessageContent(EMMessage message) {
        switch (message.getType()) {
            case TXT:
                EMTextMessageBody body = (EMTextMessageBody) message.getBody();
                // Text bodies recognised as images or URI cards are summarised by a label rather
                // than their raw text.
                if (MessageTxtImageUtils.isImage(body)) {
                    return appContext.getString(R.string.picture);
                }
                if (MessageTxtImageUtils.isUriMessage(message)) {
                    return appContext.getString(R.string.ease_notify_card);
                }
                return body.getMessage();
            case IMAGE:
                return appContext.getString(R.string.picture);
            case VOICE:
                return appContext.getString(R.string.voice);
            case VIDEO:
                return appContext.getString(R.string.video);
            // Every other message type gets the card label.
            default:
                return appContext.getString(R.string.ease_notify_card);
        }
    }

    /**
     * "sender: content"; the sender is the message's "name" attribute.
     */
    public String getTickerNotifyText(EMMessage message) {
        // A missing "name" attribute gives an empty sender, e.g. a voice message without it reads
        // ": " followed by the voice label.
        return message.getStringAttribute("name", "") + ": " + getMessageContent(message);
    }

    /**
     * Posted on the event bus for a message that arrives while the app is embedded in another app.
     */
    public static class OtherAppMessage {
        public final String name;
        public final String content;

        public OtherAppMessage(String name, String content) {
            this.name = name;
            this.content = content;
        }
    }
}
