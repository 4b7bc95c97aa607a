/*
 * Gathers device and app details into the plain DeviceInfo holder, and adds two small helpers:
 * copying a String or Integer into a Bundle, and hex-encoding a hash of a byte array.
 * collectDeviceInfo fills fields from Build, the stored package id and PackageManager install and
 * update times. Only when READ_PHONE_STATE is granted does it also read one or two IMEIs, choosing
 * the API by platform level and SIM slot count. Any field it cannot fill stays null, except
 * platform, which is always "Android".
 */
package net.belrerix.pki.cloudkey.utility;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.belrerix.pki.Hash;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.Hex;

/**
 * 设备信息获取
 */
public final class DeviceInfoUtil {
    /**
     * The fields are package-private with no accessors, so only code in this package can read or
     * set them. Each starts null unless collectDeviceInfo assigns it.
     */
    public static final class DeviceInfo {
        /**
         * 设备标识ID
         */
        String deviceId;

        /**
         * 型号.《系统属性》-《关于本机》
         */
        String model;

        /**
         * 安卓操作系统版本号
         */
        String osRelease;

        String platform = "Android";

        /**
         * 安卓版本SDK级别
         */
        String sdkVersion;

        /**
         * 版本名称
         */
        String appVersion;

        /**
         * 1号卡IMEI号
         */
        String imei1;

        /**
         * 2号卡IMEI号
         */
        String imei2;

        /**
         * 安装時間
         */
        String firstInstallTime;

        /**
         * 最近更新時間
         */
        String lastUpdateTime;
    }

    private static char[] chars = "123456789qwertyuiopasdfghjklzxcvbnm".toCharArray();

    /**
     * A null key becomes the bundle's current key count as a string. For example, a bundle with 2
     * keys stores the value under "2". Only exact String and Integer values are stored; any other
     * type is silently ignored and the bundle is returned unchanged. A null value throws
     * NullPointerException at getClass.
     */
    public static Bundle putValueToBundle(String key, Object value,
                                          Bundle bundle) {
        if (key == null) {
            key = String.valueOf(bundle.keySet().size());
        }
        String paramTypeName = value.getClass().getName();
        if (value.getClass().equals(String.class)) {
            bundle.putString(key, (String) value);
        }
        if (value.getClass().equals(Integer.TYPE)
                || value.getClass().equals(Integer.class)) {
            bundle.putInt(key, (Integer) value);
        }
        return bundle;
    }

    /**
     * This passes the algorithm id 28672 and the data to Hash.computeHash, then hex-encodes the
     * digest. If hashing throws PkiException, the stack trace is printed and null is returned, so
     * callers must handle null.
     */
    public static String computeHashHex(byte[] data) {
        String sn = null;
        try {
            sn = Hex.encode(true, Hash.computeHash(28672, data));
        } catch (PkiException e) {
            e.printStackTrace();
        }
        return sn;
    }

    /**
     * The lint suppression is needed because READ_PHONE_STATE is checked at runtime further down,
     * before any TelephonyManager call that requires it.
     */
    @SuppressLint("MissingPermission")
    public static DeviceInfo collectDeviceInfo(@NonNull Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.model = Build.MODEL;
        deviceInfo.deviceId = AppPrefs.getPackageId(context);
        deviceInfo.sdkVersion = Build.VERSION.SDK_INT + "";
        // appVersion is a fixed string set here; it is not read from PackageInfo.
        deviceInfo.appVersion = "1.9.0.4_Beta";
        deviceInfo.osRelease = Build.VERSION.RELEASE;

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        // If the package lookup fails, only the two time fields stay null; the build fields above
        // are already set.
        try {
            packInfo = packageManager
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_PERMISSIONS);
            Date installDate = new Date(packInfo.firstInstallTime);
            Date updateDate = new Date(packInfo.lastUpdateTime);
            // SimpleDateFormat built from a pattern alone uses the device's default locale and
            // time zone. The same instant can therefore format differently on devices set to
            // different zones.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            deviceInfo.firstInstallTime = simpleDateFormat.format(installDate);
            deviceInfo.lastUpdateTime = simpleDateFormat.format(updateDate);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without the permission, neither IMEI is read, and both imei1 and imei2 stay null.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // getPhoneCount exists from API 23 (M) and getImei from API 26 (O). Older devices fall
            // through to the single-slot getDeviceId().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Only an exact count of 2 reads both slots. Any other count, including 1 or
                    // 0, reads just the default slot into imei1.
                    if (telephonyManager.getPhoneCount() == 2) {
                        deviceInfo.imei1 = telephonyManager.getImei(0);
                        deviceInfo.imei2 = telephonyManager.getImei(1);
                    } else {
                        deviceInfo.imei1 = telephonyManager.getImei();
                    }
                } else {
                    if (telephonyManager.getPhoneCount() == 2) {
                        deviceInfo.imei1 = telephonyManager.getDeviceId(0);
                        deviceInfo.imei2 = telephonyManager.getDeviceId(1);
                    } else {
                        deviceInfo.imei1 = telephonyManager.getDeviceId();
                    }
                }
            } else {
                deviceInfo.imei1 = telephonyManager.getDeviceId();
            }
        }
        return deviceInfo;
    }
}
