/*
 * Walks a view tree depth-first and, in every TextView, applies the from/to pairs in index order,
 * each pair working on the result of the earlier ones; extra entries in the longer array are
 * ignored.
 */
package com.android.sys.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 把视图树里文字中的默认业务名替换为机构自定义的名称(from[i] 换成 to[i])。
 */
public class TabUtils {

    public static void replaceText(View view, String[] from, String[] to) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            // A null text leaves this view untouched.
            if (text == null) {
                return;
            }
            String value = text.toString();
            String replaced = value;
            for (int i = 0; i < from.length && i < to.length; i++) {
                // a text shown again keeps its replacement once: 在线咨询 doesn't become 在线在线咨询
                if (!StringUtils.isEmpty(to[i]) && !(to[i].contains(from[i]) && replaced.contains(to[i]))) {
                    replaced = replaced.replace(from[i], to[i]);
                }
            }
            // setText runs only on a change, so untouched views keep their text object and spans.
            if (!replaced.equals(value)) {
                textView.setText(replaced);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                replaceText(group.getChildAt(i), from, to);
            }
        }
    }
}
