/*
 * Runs as a foreground service with a blank notification whose tap opens HomeActivity, using
 * com.xikang.xksocket.R.string.app_name as the notification id. Only after entering the foreground
 * does it start NotificationInnerService, which reuses that id in its non-zlys branch.
 */
package com.syteza.ngaridoctor.other;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.syteza.ngaridoctor.home.HomeActivity;
import com.xikang.xksocket.R;

// 前台服务通知栏显示
public class NotificationMainService extends Service {
    public NotificationMainService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Intent notificationIntent = new Intent(this, HomeActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(NotificationMainService.this, 0, notificationIntent, 0);
        Notification myNotification = new Notification.Builder(NotificationMainService.this).setTicker(" ").
                setSmallIcon(com.syteza.ngaridoctor.nnzhys.R.drawable.ic_launcher).setContentIntent(pendingIntent).
                setContentTitle(" ").setContentText("").getNotification();
        //启动前台服务 并且id一一对应即可让多个服务运行在同一个通知下
        startForeground(R.string.app_name, myNotification);
        //启动子服务
        startService(new Intent(NotificationMainService.this, NotificationInnerService.class));
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
