package com.syteza.ngaridoctor.utils;

import android.content.Context;

/**
 * Whether the app's start-up may run here: only in its main process, not in the processes the
 * push and chat services run in.
 */
public class AppEnvUtils {

    public static boolean isSupported(Context context) {
        return AppUtils.isMainProcess(context);
    }
}
