package com.android.sys.utils;

import android.text.SpannableString;

/**
 * Same highlighting as SpannableUtils.
 */
public class HighlightUtils {

    public static SpannableString highlight(int color, String text, String key) {
        return SpannableUtils.highlight(color, text, key);
    }
}
