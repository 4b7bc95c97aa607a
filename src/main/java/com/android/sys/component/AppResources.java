package com.android.sys.component;

import android.app.Activity;

import com.android.sys.component.request.RequestHelper;

/**
 * Response-time checks used by the requests; same rules as RequestHelper.
 */
public class AppResources {

    public static boolean isActivityAlive(Activity activity) {
        return RequestHelper.isActivityValid(activity);
    }

    public static void handleFailure(Activity activity, int code, String msg) {
        RequestHelper.handleFailure(activity, code, msg);
    }
}
