/*
 * Companion service that NotificationMainService starts. On creation it briefly enters the
 * foreground with a blank notification whose tap opens HomeActivity, then leaves the foreground
 * and removes that notification. Both the icon and the notification id depend on AppKey.isZlys().
 */
package com.syteza.ngaridoctor.other;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.nnzhys.R;

public class NotificationInnerService extends Service {
    public NotificationInnerService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Intent notificationIntent = new Intent(this, HomeActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(NotificationInnerService.this, 0, notificationIntent, 0);
        int app_icon = AppKey.isZlys() ? R.drawable.ic_launcher_zlys : R.drawable.ic_launcher;
        Notification myNotification = new Notification.Builder(NotificationInnerService.this).setTicker(" ").
                setSmallIcon(app_icon).setContentIntent(pendingIntent).
                setContentTitle(" ").setContentText("").getNotification();
        //启动前台服务 并且id一一对应即可让多个服务运行在同一个通知下
        if (AppKey.isZlys()) {
            startForeground(com.hyphenate.easeui.R.string.app_name_zlys, myNotification);
        } else {
            startForeground(com.xikang.xksocket.R.string.app_name, myNotification);
        }
        //移除通知
        stopForeground(true);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
