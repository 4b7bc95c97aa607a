/*
 * Debounces item clicks per listener instance: a click within 500 ms of the last accepted one is
 * dropped without restarting the timer. Accepted clicks go to onItemClickInternal, which
 * subclasses may override; by default they reach onItemClicked, which does nothing.
 */
package com.android.sys.component.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * 防重复点击的列表项监听：500 毫秒内只处理第一次，交给 onItemClickInternal(默认转给 onItemClicked)。
 */
public abstract class ItemClickListener implements AdapterView.OnItemClickListener {

    private static final long INTERVAL = 500;
    private long lastClickTime;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < INTERVAL) {
            return;
        }
        lastClickTime = now;
        onItemClickInternal(parent, view, position, id);
    }

    public void onItemClickInternal(AdapterView<?> parent, View view, int position, long id) {
        onItemClicked(parent, view, position, id);
    }

    public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
    }
}
