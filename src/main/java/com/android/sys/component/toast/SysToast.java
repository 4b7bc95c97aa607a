/*
 * Forwards to ToastUtil. show keeps the given duration, and showMessage uses ToastUtil's
 * one-argument form.
 */
package com.android.sys.component.toast;

import com.android.sys.component.ToastUtil;

/**
 * Same toasts as ToastUtil.
 */
public class SysToast {

    public static void show(String msg, int duration) {
        ToastUtil.show(msg, duration);
    }

    public static void showMessage(String msg) {
        ToastUtil.show(msg);
    }
}
