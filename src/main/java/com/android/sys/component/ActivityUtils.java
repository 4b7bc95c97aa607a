/*
 * Static pass-throughs to RequestHelper. isActivityAlive and isActive return the same result for
 * the same activity, and handleError forwards its code and message unchanged.
 */
package com.android.sys.component;

import android.app.Activity;

import com.android.sys.component.request.RequestHelper;

/**
 * Response-time checks used by the actions; same rules as RequestHelper.
 */
public class ActivityUtils {

    public static boolean isActivityAlive(Activity activity) {
        return RequestHelper.isActivityValid(activity);
    }

    public static boolean isActive(Activity activity) {
        return RequestHelper.isActivityValid(activity);
    }

    public static void handleError(Activity activity, int code, String msg) {
        RequestHelper.handleFailure(activity, code, msg);
    }
}
