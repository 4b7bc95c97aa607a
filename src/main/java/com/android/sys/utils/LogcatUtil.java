package com.android.sys.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.syteza.ngaridoctor.AppBootstrap;

import java.io.File;
import java.io.IOException;

/**
 * 调试用：把本进程的 logcat 输出写到导出目录下的 logcat.txt，写完后服务自行停止。
 */
public class LogcatUtil extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File out = new File(AppBootstrap.getInstance().getExportDir(), "logcat.txt");
                try {
                    Process process = new ProcessBuilder("logcat", "-d", "-f", out.getAbsolutePath(),
                            "--pid=" + android.os.Process.myPid()).start();
                    process.waitFor();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                stopSelf();
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
