/*
 * Logs events to Logcat under the Analytics tag once init has run; before that, every onEvent call
 * does nothing. The labelled form logs eventId:label.
 */
package com.android.sys.utils;

import android.content.Context;
import android.util.Log;

/**
 * 统计埋点：事件记入日志(标签 Analytics)。
 */
public class Analytics {

    private static final String TAG = "Analytics";
    private static boolean enabled;

    public static void init(Context context) {
        enabled = true;
    }

    public static void onEvent(Context context, String eventId) {
        if (enabled) {
            Log.i(TAG, eventId);
        }
    }

    public static void onEvent(Context context, String eventId, String label) {
        if (enabled) {
            Log.i(TAG, eventId + ":" + label);
        }
    }
}
