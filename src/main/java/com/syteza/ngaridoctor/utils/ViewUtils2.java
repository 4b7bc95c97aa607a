package com.syteza.ngaridoctor.utils;

import android.view.View;

/**
 * For screens drawn under a translucent status bar: the top bar keeps its content below it.
 */
public class ViewUtils2 {

    public static void fitStatusBar(View view) {
        if (view == null) {
            return;
        }
        int id = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? view.getResources().getDimensionPixelSize(id) : 0;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
    }
}
