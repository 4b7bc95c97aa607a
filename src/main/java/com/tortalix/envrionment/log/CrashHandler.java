/*
 * Catches crashes for the whole process: init installs this object as the default uncaught
 * exception handler and binds LogUploadService, whose AIDL interface lands in uploadService once
 * the connection comes up. On a crash, uncaughtException first writes a report (app version, OS
 * and device details, then the stack trace) to a file in the crash directory. It then passes that
 * file's path, the host URL plus "/app/crash" and the logged-in user's id to the service for
 * posting, and finally calls the listener. The constructor must run before init so that it
 * captures the handler that was installed earlier.
 */
package com.tortalix.envrionment.log;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.tortalix.envrionment.GlobalCache;
import com.tortalix.envrionment.LogUploadAidlInterface;
import com.tortalix.lib.common.log.L;
import com.tortalix.lib.common.util.DateUtil;
import com.tortalix.lib.common.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    private onCrashListener listener;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Stays null until onServiceConnected runs and becomes null again after a disconnect, so a
     * crash in those windows is written to disk but not uploaded.
     */
    LogUploadAidlInterface uploadService;

    public CrashHandler(Context context, onCrashListener listener) {
        this.context = context;
        this.listener = listener;

        // Read here, before init replaces the default, so this holds the previous handler rather
        // than this instance.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler(); // 系统默认处理器
    }

    /**
     * 初始化
     */
    public void init() {
        Thread.setDefaultUncaughtExceptionHandler(this);
        Intent intent = new Intent(context, LogUploadService.class);
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder service) {
                uploadService = LogUploadAidlInterface.Stub.asInterface(service);
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                uploadService = null;
            }
        };
        // Binding is asynchronous; BIND_AUTO_CREATE starts the service if needed, and
        // uploadService is only set later by the callback.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * CrashHandler监听器
     */
    public interface onCrashListener {
        /**
         * 应用奔溃
         */
        void onCrash();
    }

    /***
     * 捕获到未处理的异常：
     * 1、获取当前程序的版本号, 版本的id
     * 2、获取手机的硬件信息
     * 3、把错误的堆栈信息 获取出来
     * 4、把错误信息 保存到文件 供以后分析
     * 5、把错误文件上传到服务器
     * 6、通知监听器应用奔溃
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        boolean handleException = false;
        // Any non-null throwable sets handleException, so the earlier default handler below runs
        // only when e is null.
        if (e != null) { // 手动处理错误
            handleException = true;

            //1.将奔溃堆栈信息写入文件
            String filePath = writeCrashLog(e);

            //2.上传奔溃信息到后台
            L.d(this, "uploadCrashLog", "filePath = " + filePath);
            String url = GlobalCache.getHost(context) + "/app/crash";
            String id = GlobalCache.getLoginUser(context).getId();
            // Without a connection the upload is skipped and the file simply stays in the crash
            // directory.
            if (uploadService != null) {
                try {
                    uploadService.uploadCrashLog(url, id, filePath);
                } catch (RemoteException error) {
                    // A failed remote call is only printed, so the listener is still notified.
                    error.printStackTrace();
                }
            }

            if (listener != null) { //通知交互层触发应用奔溃
                listener.onCrash();
            }
        }

        //系统默认处理器处理
        if (!handleException && defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    private String writeCrashLog(Throwable e) {
        long timeMillis = System.currentTimeMillis();
        String time = DateUtil.dateFormat(new Date(), "yyyyMMddHHmmss");
        // The name joins the second-resolution timestamp with the millisecond clock, so two
        // crashes within the same second still get different file names.
        String filename = "crash_" + time + "_" + timeMillis + ".log";
        String dir = FileUtil.getDir(context, "/crash/");
        // With no crash directory, nothing is written and null goes on as the path.
        if (dir == null) return null;
        File file = new File(dir, filename);

        PackageInfo pi = null;
        // Try-with-resources closes and flushes the writer after the return value is computed, so
        // the file is complete before its path reaches the upload service. PrintWriter itself does
        // not throw on write errors, so null mostly comes from opening the file or from the
        // package lookup.
        try (PrintWriter fw = new PrintWriter(new BufferedWriter(new FileWriter(file)));) {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            fw.println("exception occur time:" + time);
            fw.println("application version:" + pi.versionName);
            // getLongVersionCode is an API 28 method.
            fw.println("application version code:" + pi.getLongVersionCode());
            fw.println("android version:" + Build.VERSION.RELEASE);
            fw.println("android version code:" + Build.VERSION.SDK_INT);
            fw.println("device manufacturer:" + Build.MANUFACTURER);
            fw.println("device model:" + Build.MODEL);

            e.printStackTrace(fw);
            return file.getAbsolutePath();
        } catch (Exception ex) {
            return null;
        }
    }
}
