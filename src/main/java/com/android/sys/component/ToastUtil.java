/*
 * Shows one toast at a time: every show overload resolves a context and text and ends in
 * show(Context, String, int), which cancels the toast kept in the static field before showing the
 * new one.
 */
package com.android.sys.component;

import android.content.Context;
import android.widget.Toast;

import com.syteza.ngaridoctor.AppBootstrap;

/**
 * 全局提示：duration 以毫秒计(Config.shortDelay 等)，也可直接传 Toast.LENGTH_SHORT/LENGTH_LONG。
 */
public class ToastUtil {

    private static Toast toast;

    private static Context appContext() {
        return AppBootstrap.getInstance().getAppContext();
    }

    /**
     * 长于 2 秒的时长按 LENGTH_LONG 显示，其余按 LENGTH_SHORT。
     */
    private static int toLength(int duration) {
        // LENGTH_LONG is 1, so it is matched exactly; a duration of 1500 maps to LENGTH_SHORT and
        // 3000 maps to LENGTH_LONG.
        return duration == Toast.LENGTH_LONG || duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }

    public static void show(Context context, String msg, int duration) {
        // Null or empty text shows nothing and leaves the previous toast on screen.
        if (msg == null || msg.length() == 0) {
            return;
        }
        // 新提示替换上一条，避免排队
        if (toast != null) {
            toast.cancel();
        }
        // The toast is built on the application context, so it does not keep the caller's activity
        // alive.
        toast = Toast.makeText(context.getApplicationContext(), msg, toLength(duration));
        toast.show();
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public static void show(String msg, int duration) {
        show(appContext(), msg, duration);
    }

    public static void show(CharSequence msg, int duration) {
        show(appContext(), msg == null ? null : msg.toString(), duration);
    }

    public static void show(int resId, int duration) {
        show(appContext(), resId, duration);
    }

    public static void show(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }
}
