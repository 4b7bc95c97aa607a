/*
 * Forwards show with its message and duration unchanged to ToastUtil.show.
 */
package com.android.sys.component.toast;

import com.android.sys.component.ToastUtil;

/**
 * Same toasts as ToastUtil.
 */
public class ToastUtils {

    public static void show(String msg, int duration) {
        ToastUtil.show(msg, duration);
    }
}
