/*
 * Checks a remote version description against the installed version name and can download the
 * announced package, with both network steps on one background thread. Both public calls queue
 * work on a single-thread executor, so they run in call order. The check stores its result in
 * versionInfo, which the download reads later, so a download only works after a check. Each
 * outcome is posted to UpdateHandler as a numbered message, and the handler turns it into a
 * VersionUpdateListener call.
 */
package com.tortalix.envrionment.version;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.http.HttpUtil;
import com.tortalix.lib.common.log.L;
import com.tortalix.lib.common.util.FileUtil;
import com.tortalix.lib.common.util.JSON;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类用于检测新版本,检查新版本放在子线程中处理
 * 更新相关的回调在此处执行,切回到主线程
 * <p>
 *
 * SuppressWarnings 可供IntelliJ IDEA启用，用于消除部分警告
 *
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class VersionManager {

    public static final String SEGMENT_PHONE = "android_phone";
    public static final String SEGMENT_PAD = "android";

    private Context context;
    private String appKey;
    private String curVersion;
    private VersionInfo versionInfo;


    // One worker thread runs tasks strictly in submission order, so a download queued after a
    // check sees the versionInfo that check wrote.
    private Executor executor = Executors.newSingleThreadExecutor();
    private UpdateHandler updateHandler;

    // The installed version name is read only once, here, and may be null, in which case every
    // later check reports failure. The handler uses Handler's no-argument constructor, so listener
    // calls run on the looper of the thread that builds this object.
    public VersionManager(Context context, String appKey, VersionUpdateListener listener) {
        this.context = context;
        this.appKey = appKey;
        curVersion = VersionUtil.getCurVersion(context);
        updateHandler = new UpdateHandler(listener);
    }

    public void checkNewVersion() {
        L.d(this, "checkNewVersion", "");
        executor.execute(checkRunnable);
    }

    public void startApkDownload() {
        L.d(this, "startApkDownload", "");
        executor.execute(downloadRunnable);
    }

    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            // Message 1 reaches the listener as start() before any network work begins.
            updateHandler.sendEmptyMessage(1);

            versionInfo = fetchNewVersion(context);
            L.d(VersionManager.this, "checkNewVersion", "versionInfo = " + versionInfo);

            //如果远程版本信息获取失败
            if (versionInfo == null || TextUtils.isEmpty(versionInfo.getVersion()) || TextUtils.isEmpty(curVersion)) {
                // Message 5 carries an error text to failure(). It is sent when the remote data or
                // its version is missing, or when the installed version name could not be read.
                updateHandler.obtainMessage(5, "获取版本信息失败").sendToTarget();
                return;
            }


            // compareVersion is negative only when the remote version is strictly newer. For
            // example, installed "1.2" against remote "1.10" gives -1, while "1.0" against "1"
            // gives 0 and counts as up to date.
            String curVersionCode = curVersion;
            String versionCode = versionInfo.getVersion();
            L.d(VersionManager.this, "checkNewVersion"
                    , "curVersionCode = " + curVersionCode
                            + ",versionCode = " + versionCode);
            //如果远程版本号大于当前版本号
            if (compareVersion(curVersionCode, versionCode) < 0) {
                // Message 2 hands the whole VersionInfo to hasNewVersion. Message 4 below passes
                // the remote version to alreadyNew.
                Message message = updateHandler.obtainMessage(2, versionInfo);
                updateHandler.sendMessage(message);
            }
            //如果远程版本号小于等于当前版本号
            else {
                Message message = updateHandler.obtainMessage(4, versionInfo.getVersion());
                updateHandler.sendMessage(message);
            }
        }
    };

    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {

            L.d(context, "download", "start");
            // versionInfo is set only by a check, so without one the download fails at once with
            // message 5.
            if (versionInfo == null) {
                updateHandler.obtainMessage(5, "下载安装包失败").sendToTarget();
                return;
            }
            String path = downloadApk(context, versionInfo);
            if (TextUtils.isEmpty(path)) {
                updateHandler.obtainMessage(5, "下载安装包失败").sendToTarget();
            } else {
                updateHandler.obtainMessage(3, path).sendToTarget();
            }
        }
    };

    // Requests version.json under the host that GlobalCache gives and passes the parsed object,
    // with appKey, to JSON.parse. An empty body, an IOException or a JSONException yields null,
    // which the check reports as failure.
    @Nullable
    private VersionInfo fetchNewVersion(Context context) {

        // 从远程获取版本号
        String url = GlobalCache.getHost(context) + "/version.json";

        L.d(this, "getNewVersion", "url = " + url);
        try {
            String versionJson = HttpUtil.asyncGetAsString(null, url);
            L.d(this, "getNewVersion", "versionJson = " + versionJson);
            if (TextUtils.isEmpty(versionJson)) return null;

            return JSON.parse(new JSONObject(versionJson), appKey, VersionInfo.class);
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private String downloadApk(Context context, VersionInfo versionInfo) {
        String downloadUrl = versionInfo.getUrl();
        String savePath = FileUtil.getDir(context, "/apk/");
        L.d(this, "downloadApk", "savePath = " + savePath);

        // The name holds the remote version and the current time in milliseconds, e.g. version 2.1
        // gives app_2.1_<millis>.apk.
        String fileName = "app_" + versionInfo.getVersion() + "_" + System.currentTimeMillis() + ".apk";
        File file = new File(savePath, fileName);
        //直接使用
        if (file.exists()) {
            // A file already at this path is returned without downloading.
            L.d(this, "downloadApk", "安装包已存在");
            return file.getAbsolutePath();
        }
        String apkPath = null;
        try {
            apkPath = HttpUtil.asyncDownLoad(downloadUrl, savePath, fileName);
        } catch (IOException ignored) {
        }
        L.d(this, "downloadApk", "file.size = " + file.length());
        // On failure, any file left at the target path is deleted so no partial package remains.
        if (apkPath == null && file.exists()) file.delete();
        return apkPath;
    }

    // Compares dot-separated versions segment by segment as longs and returns -1, 0 or 1. The
    // shorter version counts as zero-padded, so "1.2" equals "1.2.0". Each segment must parse as a
    // long once trimmed.
    private static int compareVersion(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i].trim()) : 0;
            long q = i < y.length ? Long.parseLong(y[i].trim()) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    /*=====================Handler===================================*/
    static final class UpdateHandler extends Handler {
        VersionUpdateListener listener;

        UpdateHandler(VersionUpdateListener listener) {
            this.listener = listener;
        }

        /**
         * Maps codes 1 to 5 onto start, hasNewVersion, downLoadFinish, alreadyNew and failure. A
         * null listener drops every message, and a null obj becomes "" for the string callbacks.
         */
        @Override
        public final void handleMessage(Message msg) {
            if (listener == null) return;
            switch (msg.what) {
                case 1:
                    listener.start();
                    break;
                case 2:
                    VersionInfo versionInfo = (VersionInfo) msg.obj;
                    if (versionInfo == null) return;
                    listener.hasNewVersion(versionInfo.getModify(), versionInfo.getVersion());
                    break;
                case 3:
                    String apkPath = msg.obj == null ? "" : (String) msg.obj;
                    listener.downLoadFinish(apkPath);
                    break;
                case 4:
                    String version = msg.obj == null ? "" : (String) msg.obj;
                    listener.alreadyNew(version);
                    break;
                case 5:
                    String error = msg.obj == null ? "" : (String) msg.obj;
                    listener.failure(error);
                    break;
            }
        }
    }


    /*=====================更新回调===================================*/
    public interface VersionUpdateListener {
        void start();

        void hasNewVersion(String modify, String version);

        void downLoadFinish(String apkPath);

        void alreadyNew(String version);

        void failure(String error);
    }
}
