/*
 * Static helpers for app and device details, network state, opening other screens, one-time flags,
 * a looping ringtone player, bitmap files and display formatting. Methods without a Context
 * parameter get the application context from AppBootstrap on each call. The version, device id,
 * Wi-Fi name and operator lookups fall back to an empty string when no value is available.
 * truncate and the number, card and phone formatters accept null.
 */
package com.android.sys.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.photo.PhotoEvent;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.http.model.DocTransferBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import eh.entity.cdr.Otherdoc;

/**
 * 设备、应用信息与常用的显示格式。
 */
public class AppUtils {

    private static Context context() {
        return AppBootstrap.getInstance().getAppContext();
    }

    // ---- app / device ----

    private static PackageInfo packageInfo() {
        try {
            // Any failure, including a missing package, gives null, so callers fall back instead
            // of handling a checked exception.
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        // Both missing package info and an unset versionName give an empty string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppName(Context context) {
        return PackageUtils.getAppName(context);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 设备标识(ANDROID_ID)，取不到时为空串。
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceToken(Context context) {
        return getDeviceId();
    }

    /**
     * 品牌、型号与系统版本。
     */
    public static String getClientInfo(Context context) {
        // Joined with single spaces as "<brand> <model> Android <release>"; any part may itself
        // contain spaces.
        return getDeviceBrand() + " " + Build.MODEL + " Android " + getOsVersion();
    }

    public static boolean isPad(Context context) {
        // Keeps only the size class of the screen layout; large and xlarge both count, because
        // they compare at or above LARGE.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // Without a process list, the caller is assumed to be in the main process.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == android.os.Process.myPid()) {
                // Only a process whose name equals the package name counts as main; any other name
                // for this pid gives false.
                return context.getPackageName().equals(process.processName);
            }
        }
        // A pid missing from the list is also treated as the main process.
        return true;
    }

    /**
     * 本应用的进程在前台。
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                // Only the process named exactly as the package is checked, and its importance
                // must be FOREGROUND, so a merely visible state gives false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * 本应用的进程在运行。
     */
    public static boolean isAppRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null list counts as not running.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- network ----

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * WIFI、MOBILE 或 NONE。
     */
    public static String getNetworkStatus() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Any connected type other than Wi-Fi, such as Ethernet, reports MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public static String getWifiName() {
        WifiManager wm = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // The SSID is returned as WifiInfo reports it; no trimming or unquoting happens here.
        return info == null ? "" : info.getSSID();
    }

    public static String getProvider() {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
    }

    // ---- actions ----

    /**
     * 打开拨号界面(不直接拨出)。
     */
    public static void callPhone(Activity activity, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // ACTION_DIAL needs no call permission, and NEW_TASK lets the intent start outside an
        // activity's task. ActivityNotFoundException is not caught here, unlike in openMarket, so
        // it reaches the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 到应用市场的本应用页面；没有应用市场时什么也不做。
     */
    public static void openMarket(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 选好的图片交给标注编辑页(/emr/photoeditnew)，编辑结果以 PhotoMarkEditEvent 发回 className。
     */
    public static void handlePhotoEvent(PhotoEvent event, Activity activity, String className) {
        handlePhotoEvent(event, activity, className, null);
    }

    /**
     * defaultType 为没有分类的图片使用的资料类型。
     */
    public static void handlePhotoEvent(PhotoEvent event, Activity activity, String className, String defaultType) {
        // One bean per selected path, each given the image document format; defaultType may be
        // null and is passed on unchanged.
        ArrayList<DocTransferBean> docs = new ArrayList<DocTransferBean>();
        for (String path : event.getMultiList()) {
            DocTransferBean bean = new DocTransferBean();
            bean.picPath = path;
            bean.otherDoc = new Otherdoc();
            bean.otherDoc.setDocFormat("13");    // 图片的资料格式都是13
            docs.add(bean);
        }
        // No editor opens when no paths were selected.
        if (docs.isEmpty()) {
            return;
        }
        // initIndex 0 opens the editor at the first image of the list.
        ARouter.getInstance().build("/emr/photoeditnew").withSerializable("mDocList", docs).withInt("initIndex", 0)
                .withString("className", className).withString("defaultType", defaultType).navigation(activity);
    }

    /**
     * 每个 key 只第一次返回 true。
     */
    public static boolean shouldShowOnce(Context context, String key) {
        // The flags live in the sys_show_once preference file, one boolean per key.
        boolean shown = com.android.sys.prefs.PrefsWriter.getBoolean("sys_show_once", key, false);
        if (!shown) {
            // apply updates the in-memory preferences at once, so a second call straight after
            // already sees true before the file is written.
            com.android.sys.prefs.PrefsWriter.put("sys_show_once", key, true);
        }
        return !shown;
    }

    public static void showViews(View... views) {
        for (View view : views) {
            // Every view passed must be non-null.
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hideViews(View... views) {
        for (View view : views) {
            // GONE also gives up the view's layout space, unlike INVISIBLE.
            view.setVisibility(View.GONE);
        }
    }

    // ---- ringtone ----

    /**
     * 循环播放系统来电铃声的播放器(已 prepare)；取不到铃声时为 null。
     */
    public static MediaPlayer createRingtone(Context context) {
        // Uses the device's default ringtone; with none set, null is returned before any player is
        // created.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        if (uri == null) {
            return null;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context, uri);
            player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
            player.setLooping(true);
            // prepare blocks until the source is ready; the caller owns the returned player and
            // must stop and release it.
            player.prepare();
            return player;
        } catch (IOException e) {
            // The half-set-up player is released so its resources are not held after a failed
            // setup.
            player.release();
            return null;
        }
    }

    // ---- files ----

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // A missing file gives false instead of counting as deleted.
        return file.exists() && file.delete();
    }

    /**
     * PNG 写入 path(目录不存在时创建)。
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            // The result of mkdirs is not checked; a directory that cannot be made shows up as an
            // IOException from the stream, which gives false.
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality argument 100 has no effect; compress returns
                // false if the bitmap could not be written.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // The stream is closed even when compress throws; an error while closing also
                // gives false.
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    // ---- text ----

    /**
     * 超过 max 个字时截断并加“...”。
     */
    public static String truncate(String text, int max) {
        if (text == null) {
            return "";
        }
        // max counts UTF-16 chars and must not be negative: ("abcdef", 3) gives "abc...", while a
        // text of exactly max chars stays unchanged.
        return text.length() > max ? text.substring(0, max) + "..." : text;
    }

    /**
     * 万以上显示为 1.2万。
     */
    public static String formatCount(long count) {
        // Counts below ten thousand, negatives included, are printed as plain digits.
        if (count < 10000) {
            return String.valueOf(count);
        }
        // Divides as a double and then rounds half up to one decimal: 12345 gives 1.2345 and then
        // 1.2万, and 100000 gives 10.0万 because setScale keeps the trailing zero.
        return new BigDecimal(count / 10000.0).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "万";
    }

    /**
     * 价格去掉多余的 0：50.00 显示 50（价格输入框按整数读取），12.50 显示 12.5。
     */
    public static String formatPrice(Double price) {
        return formatNumber(price);
    }

    /**
     * 去掉多余的 0，如 12.50 显示 12.5，12.00 显示 12。
     */
    public static String formatNumber(Double value) {
        if (value == null) {
            return "0";
        }
        // Going through value.toString() keeps the short decimal form, and toPlainString avoids
        // the 5E+1 that stripTrailingZeros gives for 50.0.
        return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
    }

    /**
     * 证件号按 6-8-4 分组，以空格分隔（18 位身份证号成 20 个字符，正合号码栏的长度）。
     */
    public static String formatCardNo(String text) {
        // "123456789012345678" becomes "123456 78901234 5678".
        return group(text, new int[]{6, 8});
    }

    /**
     * 身份证号按 6-8-4 分组。
     */
    public static String formatIdCard(String text) {
        return group(text, new int[]{6, 8});
    }

    /**
     * 手机号按 3-4-4 分组。
     */
    public static String formatPhone(String text) {
        // "12345678901" becomes "123 4567 8901".
        return group(text, new int[]{3, 4});
    }

    /**
     * Existing spaces are removed first, so formatting an already formatted number gives the same
     * text. A space follows a group only when more characters come after it: with sizes {3, 4},
     * "12345" gives "123 45" and "123" stays "123" with no trailing space. Whatever follows the
     * listed sizes forms the last group, whatever its length.
     */
    private static String group(String text, int[] sizes) {
        String raw = text == null ? "" : text.replace(" ", "");
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        for (int size : sizes) {
            if (raw.length() <= pos + size) {
                break;
            }
            sb.append(raw, pos, pos + size).append(' ');
            pos += size;
        }
        return sb.append(raw.substring(pos)).toString();
    }

    /**
     * 身份证号只显示首尾各 4 位，中间用 * 代替。
     */
    public static String formatIdNumber(String text) {
        // Texts of eight chars or fewer are returned whole, since nothing would be left to mask
        // between the two ends.
        if (text == null || text.length() <= 8) {
            return text == null ? "" : text;
        }
        StringBuilder sb = new StringBuilder(text.substring(0, 4));
        // One star for each hidden char keeps the length: 18 chars become 4 shown, 10 stars and 4
        // shown.
        for (int i = 4; i < text.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - 4)).toString();
    }

    // ---- resource token ----

    /**
     * 图片地址的访问令牌参数：append 为 true 时以 & 接在已有参数后，否则以 ? 开始；没有令牌时为空串。
     */
    public static String getTokenParam(String token, boolean append) {
        // Nothing is added when StringUtils.isEmpty reports the token empty.
        if (StringUtils.isEmpty(token)) {
            return "";
        }
        // The token is added without URL encoding; token "abc" with append false gives
        // "?token=abc".
        return (append ? "&" : "?") + "token=" + token;
    }

    /**
     * 接在 SysImageSizeConfig 的尺寸参数之后。
     */
    public static String buildTokenParam(String token) {
        return getTokenParam(token, true);
    }
}
