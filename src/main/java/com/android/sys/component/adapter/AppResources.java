/*
 * Forwards to ViewHolder.get, so the found views are cached on the row view's tag.
 */
package com.android.sys.component.adapter;

import android.view.View;

/**
 * Same cached look-up as ViewHolder.get.
 */
public class AppResources {

    public static <T extends View> T findView(View convertView, int id) {
        return ViewHolder.get(convertView, id);
    }
}
