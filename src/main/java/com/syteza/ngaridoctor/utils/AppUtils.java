package com.syteza.ngaridoctor.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * The app's processes.
 */
public class AppUtils {

    /** True in the process named like the package, the app's main process. */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return true;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }
}
