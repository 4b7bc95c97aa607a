/*
 * Thin wrapper over android.util.Log for debug and error messages; it adds no level filtering of
 * its own.
 */
package net.belrerix.pki.cloudkey.utility;

import android.util.Log;

/**
 * Log of the cloud-key SDK.
 */
public final class CKLog {
    private CKLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
