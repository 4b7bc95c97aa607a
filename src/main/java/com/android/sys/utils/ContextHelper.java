package com.android.sys.utils;

import android.content.Context;

/**
 * Holds the application context for the library.
 */
public class ContextHelper {

    private static Context context;

    public ContextHelper(Context context) {
        ContextHelper.context = context.getApplicationContext();
    }
}
