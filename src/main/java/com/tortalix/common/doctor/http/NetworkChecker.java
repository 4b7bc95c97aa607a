/*
 * Sorts the current network into available, unknown Wi-Fi, unavailable or disconnected. A Wi-Fi
 * network counts as known only if its SSID matches the single SSID that saveNetworkConnectHistory
 * saved in shared preferences. For unknown Wi-Fi, it checks whether the server is reachable by
 * opening a TCP connection to the host and port of the configured server address. The blocking
 * variant runs that check on the caller's thread and returns one boolean. The main-thread variant
 * returns the status at once and, only for unknown Wi-Fi, delivers the check result later through
 * the listener on the main looper.
 */
package com.tortalix.common.doctor.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.tortalix.envrionment.GlobalCache;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 网络可用性检查。连接过服务器的Wi-Fi被记住; 连上未记住的Wi-Fi时先探测服务器是否可达。
 * handleNetworkAvailable的返回值: 1 可用, 2 未知Wi-Fi(异步探测后回调), 4 无可用网络, 5 网络已断开
 */
public class NetworkChecker {

    static final int AVAILABLE = 1;
    static final int UNKNOWN_WIFI = 2;
    static final int UNAVAILABLE = 4;
    static final int DISCONNECTED = 5;

    private static final String PREFS_NAME = "network_checker";

    private static final String KEY_KNOWN_WIFI = "known_wifi";

    /**
     * Shared instance; the handler inside it is bound to the main looper, so the class can be
     * first loaded from any thread.
     */
    private static final NetworkChecker instance = new NetworkChecker();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static NetworkChecker getInstance() {
        return instance;
    }

    /**
     * 记录当前Wi-Fi为可连接服务器的网络
     */
    public static void saveNetworkConnectHistory(Context context) {
        // Only one SSID is kept, since each save overwrites the previous one under the same key;
        // nothing is saved when the device is not on Wi-Fi.
        String ssid = currentWifi(context);
        if (ssid != null) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_KNOWN_WIFI, ssid).apply();
        }
    }

    /**
     * 在工作线程调用: 未知Wi-Fi时同步探测服务器
     */
    public boolean asyncHandleNetworkAvailable(Context context) {
        int status = status(context);
        // Any other status returns false without a probe; the probe can block for up to the 3
        // second connect timeout.
        return status == AVAILABLE || status == UNKNOWN_WIFI && reachable(context);
    }

    /**
     * 在主线程调用: 未知Wi-Fi时返回2, 在后台探测后于主线程回调listener
     */
    public int handleNetworkAvailable(final Context context, final UnKnownWifiAvailabilityListener listener) {
        int status = status(context);
        if (status == UNKNOWN_WIFI) {
            // A new thread for each call; for any status other than UNKNOWN_WIFI the listener is
            // never called.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean available = reachable(context);
                    // Posting to the main handler makes the listener run on the main thread no
                    // matter which thread did the probe.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.getAvailability(available);
                        }
                    });
                }
            }).start();
        }
        return status;
    }

    private static int status(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network at all maps to UNAVAILABLE, while an active network that is not
        // connected maps to DISCONNECTED.
        if (info == null) {
            return UNAVAILABLE;
        }
        if (!info.isConnected()) {
            return DISCONNECTED;
        }
        // Non-Wi-Fi connections give a null SSID and so count as AVAILABLE without a probe.
        String ssid = currentWifi(context);
        if (ssid != null && !ssid.equals(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_KNOWN_WIFI, null))) {
            return UNKNOWN_WIFI;
        }
        return AVAILABLE;
    }

    /**
     * 当前连接的Wi-Fi名称, 未连Wi-Fi时为null
     */
    private static String currentWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
            return null;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm == null ? null : wm.getConnectionInfo();
        // Returns an empty string rather than null when Wi-Fi is active but its info is missing,
        // so status still compares it against the saved SSID.
        return wifiInfo == null ? "" : String.valueOf(wifiInfo.getSSID());
    }

    private static boolean reachable(Context context) {
        Uri uri = Uri.parse(GlobalCache.getHost(context).toString());
        Socket socket = new Socket();
        try {
            // Uses port 80 when the URI has none, because getPort then returns -1; e.g. an address
            // ending in :8080 connects to 8080. IllegalArgumentException is caught as well, since
            // InetSocketAddress rejects a null host.
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 80), 3000);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        } finally {
            try {
                // The socket is closed on both outcomes; the probe only tests that a connection
                // can open.
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 未知Wi-Fi的探测结果
     */
    public interface UnKnownWifiAvailabilityListener {
        void getAvailability(boolean isAvailable);
    }
}
