package com.android.sys.component.adapter;

import android.view.View;

/**
 * Same cached look-up as ViewHolder.get.
 */
public class ViewFinder {

    public static <T extends View> T find(View convertView, int id) {
        return ViewHolder.get(convertView, id);
    }
}
