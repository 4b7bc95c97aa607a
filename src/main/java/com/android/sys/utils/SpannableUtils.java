/*
 * Colours every occurrence of each key with its own foreground colour span; the single-key form
 * wraps its key in a one-element list.
 */
package com.android.sys.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Arrays;
import java.util.Collection;

/**
 * 文字中每处出现的关键词着色。
 */
public class SpannableUtils {

    public static SpannableString highlight(int color, String text, Collection<String> keys) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        // Null text gives an empty span, and null keys leave the text uncoloured.
        if (text == null || keys == null) {
            return span;
        }
        for (String key : keys) {
            if (StringUtils.isEmpty(key)) {
                continue;
            }
            // Each search resumes after the end of the last match, so matches never overlap: key
            // "aa" in "aaaa" colours 0–2 and 2–4.
            for (int i = text.indexOf(key); i >= 0; i = text.indexOf(key, i + key.length())) {
                span.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    public static SpannableString highlight(int color, String text, String key) {
        return highlight(color, text, Arrays.asList(key));
    }
}
