/*
 * Null-safe emptiness check: a null text counts as empty.
 */
package com.welveno.http.util;

public class TextUtils {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
