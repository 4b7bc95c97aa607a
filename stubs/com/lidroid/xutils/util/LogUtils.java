// Stand-in for xUtils 2 (not served): log lines tagged with the calling class.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    /** Info lines are logged only after this is switched on. */
    public static boolean allowI = false;

    private static String tag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String name = caller.getClassName();
        return name.substring(name.lastIndexOf('.') + 1) + "." + caller.getMethodName();
    }

    public static void d(String content) {
        Log.d(tag(), String.valueOf(content));
    }

    public static void e(String content) {
        Log.e(tag(), String.valueOf(content));
    }

    public static void i(String content) {
        if (allowI) Log.i(tag(), String.valueOf(content));
    }

    public static void w(String content) {
        Log.w(tag(), String.valueOf(content));
    }
}
