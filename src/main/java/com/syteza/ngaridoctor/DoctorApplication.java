/*
 * Sets up the application process and, on devices older than Lollipop, keeps the main process from
 * loading the second dex before it is ready. attachBaseContext compares the SHA1 digest of
 * classes2.dex from the APK manifest with one stored in preferences keyed by version name; when
 * they differ it starts LoadActivity and polls until the stored digest matches or ten seconds
 * pass, then installs MultiDex. onCreate and the memory callbacks do their work only in the main
 * process, and the memory callbacks reach the bitmap cache through the static instance.
 */
package com.syteza.ngaridoctor;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.android.sys.DevelopmentEnvironment;
import com.android.sys.utils.BitmapHelper;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.syteza.ngaridoctor.utils.AppUtils;
import com.syteza.ngaridoctor.welcome.LoadActivity;
import com.lidroid.xutils.util.LogUtils;
import com.ngari.fm.doctor.api.FMEnvironment;
import com.ngari.fm.doctor.api.FMDoctorManager;

import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class DoctorApplication extends Application {
    private static DoctorApplication instance;

    @Override
    public void onCreate() {
        // Assigned before super.onCreate and before the process check, so it is set in every
        // process.
        instance = this;
        super.onCreate();
        // Other processes of the app stop here and skip LeakCanary, the bootstrap and the FM SDK
        // setup.
        if (!AppUtils.isMainProcess(this)) {
            return;
        }
        com.squareup.leakcanary.LeakCanary.install(this);
        AppBootstrap.setDebug(BuildConfig.DEBUG);
        AppBootstrap.init2(this);

        // Only Release selects the FM release environment; every other value uses DevTest.
        if (EnvironmentConfig.environment == DevelopmentEnvironment.Release) {
            FMDoctorManager.init(getApplicationContext(), FMEnvironment.Release);
        } else {
            FMDoctorManager.init(getApplicationContext(), FMEnvironment.DevTest);
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // The :mini process and Lollipop or newer skip this block entirely.
        if (!isMiniProcess() && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {//适配4.x
            if (isDexChanged(base)) {
                waitForDexLoad(base);
            }
            MultiDex.install(this);
        }
    }

    public boolean isMiniProcess() {
        String processName = getCurrentProcessName(this);
        // A substring test, so any process name containing :mini counts.
        if (processName.contains(":mini")) {
            LogUtils.d("loadDex :mini start!");
            return true;
        }
        return false;
    }

    /**
     * Returns null when no running process has this pid or the lookup throws.
     */
    public static String getCurrentProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }


    private boolean isDexChanged(Context context) {
        String curDigest = readDexDigest(context);
        if (curDigest == null) {
            return false;
        }

        // The preferences file is named by the version name, so a new version starts with no
        // stored digest; the default "" then never equals a real digest and the dex counts as
        // changed.
        SharedPreferences sp = context.getSharedPreferences(getPackageInfo(context).versionName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        String oldDigest = sp.getString("dex2-SHA1-Digest", "");
        if (curDigest.equals(oldDigest)) {
            return false;
        }

        return true;
    }

    /**
     * Returns null when the manifest has no classes2.dex entry or reading the APK fails; the
     * JarFile is closed in either case.
     */
    private String readDexDigest(Context context) {
        ApplicationInfo ai = context.getApplicationInfo();
        String source = ai.sourceDir;
        JarFile jar = null;
        String digest = null;
        try {
            jar = new JarFile(source);
            Manifest mf = jar.getManifest();
            Map<String, Attributes> map = mf.getEntries();
            Attributes attributes = map.get("classes2.dex");
            if (attributes == null) { // 不需要laod 2dex
                return null;
            }
            digest = attributes.getValue("SHA1-Digest");
        } catch (Exception e) {
            e.printStackTrace();
            digest = null;
        } finally {
            if (jar != null) {
                try {
                    jar.close();
                } catch (Exception ignored) {
                }
            }
        }

        return digest;
    }

    public void saveDexDigest(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getPackageInfo(context).versionName, Context.MODE_PRIVATE
                | Context.MODE_MULTI_PROCESS);
        // Stores the current digest, after which isDexChanged returns false and a pending
        // waitForDexLoad loop ends.
        sp.edit().putString("dex2-SHA1-Digest", readDexDigest(context)).commit();
    }

    public void waitForDexLoad(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageInfo(context).packageName, LoadActivity.class.getName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        long beginTime = System.currentTimeMillis();
        // Polls every 200 ms; after about fifty checks the elapsed time reaches 10000 ms and the
        // method returns even if the digest still differs. An interrupt is only logged, and
        // polling goes on.
        while (isDexChanged(context)) {
            try {
                long waitTime = System.currentTimeMillis() - beginTime;

                LogUtils.d("loadDex, wait ms :" + waitTime);

                if (waitTime >= 10000L) {
                    return;
                }
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public PackageInfo getPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e.getLocalizedMessage());
            // An empty PackageInfo keeps callers going, with its name fields null.
            pi = new PackageInfo();
        }
        return pi;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (!AppUtils.isMainProcess(this)) {
            return;
        }
        BitmapHelper.getBitmapUtils(instance).clearMemoryCache();
        AppEventBus.getInstance().onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        // The memory cache is cleared at any trim level; level is passed only to super.
        super.onTrimMemory(level);
        if (!AppUtils.isMainProcess(this)) {
            return;
        }
        // 不足内存清理缓存
        BitmapHelper.getBitmapUtils(instance).clearMemoryCache();
    }
}
