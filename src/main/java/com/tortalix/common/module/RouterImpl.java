/*
 * Routes page navigation through ARouter. Each convenience overload fills in defaults and forwards
 * to one of two full methods: one for plain starts and one for starts that expect a result. The
 * defaults are no Bundle (null), no intent flags (-1) and not finishing the caller (false). Each
 * full method builds a Postcard, attaches extras and flags when present, and navigates with a
 * FinishOnArrivalCallback.
 */
package com.tortalix.common.module;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tortalix.modules.IRouter;

public class RouterImpl implements IRouter {
    @Override
    public void startActivity(Context context, String path) {
        startActivity(context, path, false);
    }

    @Override
    public void startActivity(Context context, String path, boolean finishOnArrival) {
        startActivity(context, path, null, finishOnArrival);
    }

    @Override
    public void startActivity(Context context, String path, Bundle args) {
        startActivity(context, path, args, false);
    }

    @Override
    public void startActivity(Context context, String path, Bundle args, boolean finishOnArrival) {
        startActivity(context, path, args, -1, finishOnArrival);
    }

    @Override
    public void startActivity(Context context, String path, Bundle args, int flag) {
        startActivity(context, path, args, flag, false);
    }

    @Override
    public void startActivity(Context context, String path, Bundle args, int flag, boolean finishOnArrival) {
        Postcard postcard = ARouter.getInstance()
                .build(path);
        if (args != null)
            postcard.with(args);
        // Only positive values are applied, so the -1 default and 0 both mean no intent flags.
        if (flag > 0)
            postcard.withFlags(flag);
        // The caller is finished in the callback's onArrival, only after ARouter reports the
        // target was reached, and only if context is an Activity.
        postcard.navigation(context, new FinishOnArrivalCallback(context, finishOnArrival));
    }

    @Override
    public void startActivityForResult(String path, Activity context, int requestCode) {
        startActivityForResult(path, null, context, requestCode);
    }

    @Override
    public void startActivityForResult(String path, Bundle args, Activity context, int requestCode) {
        startActivityForResult(path, args, -1, context, requestCode);
    }

    @Override
    public void startActivityForResult(String path, Bundle args, int flag, Activity context, int requestCode) {
        Postcard postcard = ARouter.getInstance()
                .build(path);
        if (args != null)
            postcard.with(args);
        if (flag > 0)
            postcard.withFlags(flag);
        // The one-argument callback constructor leaves finishing off, so the requesting Activity
        // stays open to receive its result.
        postcard.navigation(context, requestCode, new FinishOnArrivalCallback(context));
    }
}
