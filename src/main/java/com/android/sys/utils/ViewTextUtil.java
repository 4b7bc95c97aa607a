/*
 * Forwards unchanged to TabUtils.replaceText, which does the walk and the replacement.
 */
package com.android.sys.utils;

import android.view.View;

/**
 * Same replacement as TabUtils.replaceText.
 */
public class ViewTextUtil {

    public static void replaceTexts(View view, String[] from, String[] to) {
        TabUtils.replaceText(view, from, to);
    }
}
