/*
 * Builds a runtime permission request step by step, hands it to AndPermission, and turns its
 * success or failure into one Boolean for the caller. request fixes the permissions. with and
 * callback are optional and may come in any order. start must come last because it reads them. The
 * callback learns only whether the request succeeded; the lists of granted or denied permissions
 * are dropped.
 */
package com.syteza.ngaridoctor.utils;

import android.Manifest;
import android.app.Activity;
import android.support.annotation.NonNull;

import com.syteza.ngaridoctor.ActivityNavigator;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * Asks for runtime permissions: request(...).with(activity).callback(...).start(). The callback
 * learns whether all of them were granted.
 */
public class PermissionHelper {
    /**
     * The same code is used for every request made through this class.
     */
    private static final int REQUEST_CODE = 300;
    public static final String[] VIDEO_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    public interface Callback {
        void call(Boolean granted);
    }

    public static Request request(String... permissions) {
        return new Request(permissions);
    }

    public static class Request {
        private final String[] permissions;
        private Activity activity;
        private Callback callback;

        Request(String[] permissions) {
            this.permissions = permissions;
        }

        /** Without it, the activity on top asks. */
        public Request with(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Request callback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public void start() {
            // With no activity given, falls back to what ActivityNavigator.getCurrentActivity
            // returns at the moment start runs.
            Activity host = activity != null ? activity : ActivityNavigator.getCurrentActivity();
            AndPermission.with(host).requestCode(REQUEST_CODE).permission(permissions).callback(new PermissionListener() {
                @Override
                public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                    // A missing callback is allowed; the outcome is then ignored.
                    if (callback != null) {
                        callback.call(true);
                    }
                }

                @Override
                public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                    if (callback != null) {
                        callback.call(false);
                    }
                }
            }).start();
        }
    }
}
