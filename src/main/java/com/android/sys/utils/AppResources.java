/*
 * Three static entry points that all return the single BitmapUtils held by BitmapHelper, so
 * createBitmapUtils creates nothing new and all callers share one cache.
 */
package com.android.sys.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * Image loading of the library: the shared BitmapUtils of BitmapHelper.
 */
public class AppResources {

    public static BitmapUtils getBitmapUtils(Context context) {
        return BitmapHelper.getBitmapUtils(context);
    }

    public static BitmapUtils createBitmapUtils(Context context) {
        return BitmapHelper.getBitmapUtils(context);
    }

    public static BitmapUtils getImageLoader(Context context) {
        return BitmapHelper.getBitmapUtils(context);
    }
}
