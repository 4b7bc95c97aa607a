/*
 * Serves as the ARouter navigation callback that closes the page which started the navigation once
 * the target page is reached, if asked to; found, lost and interrupt events are ignored.
 */
package com.tortalix.common.module;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;

// 跳转完成后按需关闭发起跳转的Activity
final class FinishOnArrivalCallback implements NavigationCallback {
    private Context context;
    private boolean finishOnArrival;

    /**
     * Leaves finishOnArrival false, so the caller is never closed.
     */
    FinishOnArrivalCallback(Context context) {
        this.context = context;
    }

    FinishOnArrivalCallback(Context context, boolean finishOnArrival) {
        this.context = context;
        this.finishOnArrival = finishOnArrival;
    }

    @Override
    public final void onFound(Postcard postcard) {

    }

    @Override
    public final void onLost(Postcard postcard) {

    }

    @Override
    public final void onArrival(Postcard postcard) {
        // A non-Activity context, such as the application context, is skipped even when finishing
        // was requested.
        if (finishOnArrival && context instanceof Activity)
            ((Activity)context).finish();
    }

    @Override
    public final void onInterrupt(Postcard postcard) {

    }
}
