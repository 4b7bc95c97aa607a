/*
 * Acts as the BaseModule returned when a module route resolves to nothing. init does nothing, and
 * every startActivity and startActivityForResult overload ignores its path, arguments, flags and
 * request code and only shows a short "coming soon" toast on the given context.
 */
package com.tortalix.common.module;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.tortalix.modules.BaseModule;

public class NoneModule implements BaseModule {

    @Override
    public void init(Context appContext) {

    }

    @Override
    public void startActivity(Context context, String path) {
        showComingSoon(context);
    }

    @Override
    public void startActivity(Context context, String path, boolean finishOnArrival) {
        showComingSoon(context);
    }

    @Override
    public void startActivity(Context context, String path, Bundle args) {
        showComingSoon(context);
    }

    @Override
    public void startActivity(Context context, String path, Bundle args, boolean finishOnArrival) {
        showComingSoon(context);

    }

    @Override
    public void startActivity(Context context, String path, Bundle args, int flag) {
        showComingSoon(context);

    }

    @Override
    public void startActivity(Context context, String path, Bundle args, int flag, boolean finishOnArrival) {
        showComingSoon(context);

    }

    /**
     * No Activity is started, so the caller's onActivityResult is never invoked for this request
     * code.
     */
    @Override
    public void startActivityForResult(String path, Activity context, int requestCode) {
        showComingSoon(context);

    }

    @Override
    public void startActivityForResult(String path, Bundle args, Activity context, int requestCode) {
        showComingSoon(context);
    }

    @Override
    public void startActivityForResult(String path, Bundle args, int flag, Activity context, int requestCode) {
        showComingSoon(context);
    }

    /**
     * Shared by all overloads so the message lives in one place; it is shown immediately with
     * LENGTH_SHORT.
     */
    private static void showComingSoon(Context context) {
        Toast.makeText(context, "敬待开放", Toast.LENGTH_SHORT).show();
    }
}
