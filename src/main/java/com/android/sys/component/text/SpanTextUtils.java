/*
 * Builds one spannable text from two strings, each covered by a TextAppearanceSpan made from its
 * own style resource, and sets it on the view.
 */
package com.android.sys.component.text;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

/**
 * 两段文字各用一种文字样式显示在同一个 TextView 里。
 */
public class SpanTextUtils {

    public static void setStyledText(TextView view, String first, String second, int firstStyle, int secondStyle) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        append(view, text, first, firstStyle);
        append(view, text, second, secondStyle);
        view.setText(text, TextView.BufferType.SPANNABLE);
    }

    private static void append(TextView view, SpannableStringBuilder text, String part, int style) {
        // A null part adds no text and no span, so the other part still shows. When both parts are
        // null, the view gets empty text.
        if (part == null) {
            return;
        }
        int start = text.length();
        text.append(part);
        // The span is exclusive at both ends, so it covers exactly this part. For example, "ab"
        // then "cd" gives spans 0–2 and 2–4.
        text.setSpan(new TextAppearanceSpan(view.getContext(), style), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
