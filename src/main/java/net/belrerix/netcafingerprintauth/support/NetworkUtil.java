/*
 * Static helper that reports whether the device has a connected active network, using Android's
 * ConnectivityManager.
 */
package net.belrerix.netcafingerprintauth.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public final class NetworkUtil {
    private NetworkUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, info is null; the method returns false then, and also when a
        // network exists but is not yet connected.
        return info != null && info.isConnected();
    }
}
