package com.android.sys.component;

/**
 * The toast helpers under the holder name some screens use: ToastHolder.ToastUtil.x and ToastHolder.show.
 */
public final class ToastHolder {
    private ToastHolder() {
    }

    public static class ToastUtil extends com.android.sys.component.ToastUtil {
    }

    public static void show(String msg) {
        com.android.sys.component.ToastUtil.show(msg);
    }
}
