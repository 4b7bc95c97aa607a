package com.android.sys.utils;

/**
 * Same rules as StringUtils.
 */
public class StringUtil {

    public static boolean isEmpty(CharSequence str) {
        return StringUtils.isEmpty(str);
    }
}
