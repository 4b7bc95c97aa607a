package com.android.sys.utils;

import android.content.Context;

/**
 * Holds the application context for dictionary look-ups.
 */
public class DictionaryUtil {

    private final Context context;

    public DictionaryUtil(Context context) {
        this.context = context.getApplicationContext();
    }
}
