/*
 * Downloads an update APK from the URL in its start intent, checks it against an expected MD5 and
 * opens the system installer. onStartCommand reads the extras once, and UpdateBinder.startDownload
 * runs download() on a new thread. That thread either installs a file that already verifies or
 * builds the notification and starts the HTTP download with DownloadCallback. The callbacks update
 * notification id 0 and, when UpdateManager.forceUpdate is set, a full-screen dialog whose title
 * becomes the install or retry button. installApk resets the UpdateManager flags and finishes all
 * activities.
 */
package com.syteza.ngaridoctor.update;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.ToastUtil;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.utils.FileVerifier;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class UpdateService extends Service {
    /**
     * Only set to true, never back, so once one intent has been handled, later start commands to
     * this instance are ignored.
     */
    private boolean started;
    private String apkUrl;
    private String versionUrl;
    // 下载保存路径
    private String filePath;
    private NotificationManager notificationManager;
    /**
     * Built before the download starts; onLoading edits its content view and reposts it under id
     * 0, so buildNotification must run first.
     */
    private Notification notification;
    private Context context = this;
    private Dialog loadingDialog;
    /**
     * Title of the loading dialog, which also serves as the clickable install or retry target;
     * null until the dialog is created and again after installApk.
     */
    private TextView titleView;
    /**
     * Last progress text, kept so a dialog created after some progress shows the current
     * percentage at once.
     */
    private String progressText;
    /**
     * Expected digest, checked against the file at filePath by FileVerifier.verify before any
     * install.
     */
    private String md5;

    @Override
    public void onCreate() {
        super.onCreate();
        // 获得通知管理器
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * The null intent check matters because the default start mode from super can restart the
     * service with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!started) {
            if (intent != null) {
                started = true;
                filePath = intent.getStringExtra("fileTarget");
                md5 = intent.getStringExtra("md5");
                apkUrl = intent.getStringExtra("urlapk");
                // A missing or empty URL becomes "", and surrounding whitespace is trimmed from
                // any other value.
                apkUrl = StringUtils.isEmpty(apkUrl) ? "" : apkUrl.trim();
                versionUrl = intent.getStringExtra("urlver");
                // The binder is created directly rather than through binding, since onBind returns
                // null.
                new UpdateBinder().startDownload();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void download() {
        HttpUtils httpUtils = new HttpUtils();
        // A file left by an earlier run that already matches the digest is installed without any
        // network request.
        if (FileVerifier.verify(filePath, md5)) {
            installApk();
        } else {
            buildNotification();
            // The true flag asks the library to resume a partial file at filePath, which is why
            // onFailure handles the 416 case.
            httpUtils.download(apkUrl, filePath, true, false,
                    new DownloadCallback());
        }
    }

    private void buildNotification() {
        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.view_download_notification_layout);
        //set the text of the RemoteView directly
        contentView.setTextViewText(R.id.name, getString(R.string.apk_download_hint));
        int icon = R.drawable.ic_launcher;
        if (AppKey.isZlys()) {
            contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher_zlys);
            icon = R.drawable.ic_launcher_zlys;
        }
        NotificationCompat.Builder builder = null;
        int importance;
        // From API 26 on, a notification needs a channel, so one is created with low importance to
        // keep progress updates quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importance = NotificationManager.IMPORTANCE_LOW;
            String CHANNEL_ONE_ID = "aaa";
            String CHANNEL_ONE_NAME = "更新应用".toString();
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, importance);
            notificationManager.createNotificationChannel(notificationChannel);
            notification = new Notification.Builder(this)
                    .setChannelId(CHANNEL_ONE_ID)
                    .setCustomContentView(contentView)
                    .setSmallIcon(icon)
                    .build();
        } else {
            CharSequence tickerText = "更新应用";
            long when = System.currentTimeMillis();
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(icon)
                    .setTicker(tickerText)
                    .setWhen(when);
            notification = builder.build();
            // The ongoing flag stops the user from swiping the notification away while the
            // download runs; onLoading replaces it at completion.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.contentView = contentView;
        }
    }

    public class UpdateBinder extends Binder {
        public void startDownload() {
            // Each call starts a new thread, so Looper.prepare runs once per thread and never hits
            // the error of a second prepare. The looper is never started.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    download();
                }
            }).start();
        }
    }

    private void installApk() {
        File apkfile = new File(filePath);
        // A missing file makes the install a silent no-op, and the dialog and flags stay
        // untouched.
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        // From API 24, file URIs cannot be handed to other apps, so a content URI from the
        // package's ".fileprovider" authority is used together with the read grant below.
        Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkfile) : Uri.fromFile(apkfile);
        // A new task is required because the activity is started from a Service context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(i);
        UpdateManager.canCheckUpdate = true;
        UpdateManager.forceUpdate = false;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
            titleView = null;
        }
        ActivityNavigator.finishAll();
    }

    public class DownloadCallback extends RequestCallBack<File> {

        private DownloadCallback() {
        }

        @Override
        public void onCancelled() {
            notificationManager.cancel(0);
            stopSelf();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            RemoteViews contentView = notification.contentView;
            if (current < total) {
                double temp = current;
                // Truncates to whole percent, for example 3,500,000 of 10,000,000 bytes gives 35.
                int progress = (int) ((temp * 1.0 / total) * 100);
                contentView.setTextViewText(R.id.tv_progress, progress + "%");
                progressText = "正在下载新版本    " + progress + "%";
                contentView.setProgressBar(R.id.progressbar, 100, progress, false);
                if (UpdateManager.forceUpdate) {
                    if (titleView != null) {
                        titleView.setText(progressText);
                    }
                    // Called on every tick; after the first call it only reshows the existing
                    // dialog.
                    showLoadingDialog(UpdateManager.currentActivity);
                }
            } else {
                contentView.setProgressBar(R.id.progressbar, 100, 100, false);
                if (titleView != null) {
                    titleView.setText("点击安装最新版本");
                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Re-verifies on click, so a file changed after download is never
                            // installed.
                            if (FileVerifier.verify(filePath, md5)) {
                                installApk();
                            } else {
                                ToastUtil.show(getApplicationContext(), R.string.download_updateapk_illegal, Toast.LENGTH_LONG);
                            }
                        }
                    });
                }
                // Assigns rather than adds the flag, which drops the ongoing flag so the finished
                // notification can be dismissed.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
            }

            notificationManager.notify(0, notification);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            notificationManager.cancel(0);
            // Verification runs on its own thread, and the toast and title changes are posted back
            // to the main looper.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    if (FileVerifier.verify(filePath, md5)) {
                        installApk();
                        stopSelf();
                    } else {
                        // The bad file is deleted so a retry downloads from scratch instead of
                        // resuming onto it.
                        AppUtils.deleteFile(filePath);
                        new Handler(getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(getApplicationContext(), R.string.download_updateapk_illegal, Toast.LENGTH_LONG);
                                if (UpdateManager.forceUpdate && titleView != null) {
                                    titleView.setText("点击重新下载");
                                    titleView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            new UpdateBinder().startDownload();
                                        }
                                    });
                                } else {
                                    stopSelf();
                                }
                            }
                        });
                    }
                }
            }).start();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            if (416 == error.getExceptionCode()) {
                //416下载续传,文件已下载完成
                AppUtils.deleteFile(filePath);
            }
            notificationManager.cancel(0);
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(getApplicationContext(), R.string.download_updateapk_failed, Toast.LENGTH_LONG);
                }
            });
            // In a forced update the service stays alive and the title becomes a retry button;
            // otherwise the service stops.
            if (UpdateManager.forceUpdate && titleView != null) {
                titleView.setText("点击重新下载");
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new UpdateBinder().startDownload();
                    }
                });
            } else {
                stopSelf();
            }
        }
    }

    public void showLoadingDialog(Activity act) {
        // Reuses the one dialog, so progress ticks only reshow it rather than stacking new
        // dialogs.
        if (null != loadingDialog) {
            loadingDialog.show();
            return;
        }
        loadingDialog = new Dialog(act, com.hyphenate.easeui.R.style.Dialog_Fullscreen);
        // Non-cancelable, so during a forced update the user can only wait, install or retry.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        View logView = LayoutInflater.from(act).inflate(R.layout.diaglog_loading, null);
        titleView = (TextView) logView.findViewById(com.tortalix.common.doctor.R.id.tv_title);
        titleView.setText(progressText);
        Display display = act.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Sized to the full display so the dialog covers the current activity.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        loadingDialog.setContentView(logView, layoutParams);
    }
}
