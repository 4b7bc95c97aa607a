/*
 * Reads the installed package's versionName through PackageManager, either whole or reduced to a
 * major-version form. Both methods return null when the package info or its name is missing.
 */
package com.tortalix.envrionment.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 获取当前应用的版本信息
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class VersionUtil {

    /**
     * 获取当前版本名称
     *
     * @return 当前版本号
     */
    public static String getCurVersion(Context context) {

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;

        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 1);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        if (packageInfo == null || packageInfo.versionName == null) {
            return null;
        }

        return packageInfo.versionName;
    }


    // Keeps the part before the first dot and appends ".0", so "12.3.4" gives "12.0". With no dot
    // the first character is used, so "7100" gives "7.0". Names shorter than four characters give
    // null.
    public static String getCurVersionShort(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 1);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        if (packageInfo == null || packageInfo.versionName == null) {
            return null;
        }
        String versionName = packageInfo.versionName;
        if (versionName.length() < 4) {
            return null;
        }
        int dot = versionName.indexOf('.');
        return (dot > 0 ? versionName.substring(0, dot) : String.valueOf(versionName.charAt(0))) + ".0";
    }
}
