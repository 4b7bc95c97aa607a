/*
 * Reads device facts: the wlan0 hardware address, model, OS release, ANDROID_ID and status bar
 * height. It also has helpers that hide the system bars and detect a display cutout.
 */
package com.tortalix.lib.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 设备信息
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * wlan0的MAC地址, 取不到时返回空字符串
     */
    public static String getAddressMAC(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Skips every interface other than wlan0, compared without regard to case, and any
                // interface without a hardware address.
                if (!"wlan0".equalsIgnoreCase(ni.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    // Each byte becomes two uppercase hex digits, joined by colons; e.g. bytes
                    // 0x0A and 0xFF give 0A:FF, as %X prints a negative Byte as its unsigned
                    // value.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (SocketException e) {
            // A failure to list interfaces gives an empty string, the same as having no wlan0.
            return "";
        }
        return "";
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getUniqueIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name; the result is 0 when that
        // resource is not found.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 隐藏虚拟按键, 全屏沉浸
     */
    public static void hideBottomUIMenu(Activity activity) {
        // With IMMERSIVE_STICKY, a swipe shows the bars briefly and then hides them again without
        // clearing the flags.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * 是否为刘海(水滴)屏
     */
    public static boolean isWaterDrop(Activity activity) {
        // Display cutouts exist in the API only from level P, so earlier versions report false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // Root insets are null until the decor view is attached, which also gives false, so this
        // reports correctly only after the window is shown.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
