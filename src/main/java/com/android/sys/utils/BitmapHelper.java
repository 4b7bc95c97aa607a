/*
 * Creates the shared BitmapUtils from the application context on the first request; the
 * synchronized getter keeps two threads from each creating one.
 */
package com.android.sys.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 全应用共用一个 BitmapUtils(及其缓存)。
 */
public class BitmapHelper {

    private static BitmapUtils bitmapUtils;

    public static synchronized BitmapUtils getBitmapUtils(Context context) {
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(context.getApplicationContext());
        }
        return bitmapUtils;
    }
}
