/*
 * Drops any click that arrives within 500 ms of the last accepted one on this instance and passes
 * the rest to onClickInternal; dropped clicks do not restart the window.
 */
package com.android.sys.component.listener;

import android.view.View;

/**
 * 防重复点击：同一监听 500 毫秒内只处理第一次点击。
 */
public abstract class InternalClickListener implements View.OnClickListener {

    private static final long INTERVAL = 500;
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < INTERVAL) {
            return;
        }
        lastClickTime = now;
        onClickInternal(v);
    }

    public abstract void onClickInternal(View v);
}
