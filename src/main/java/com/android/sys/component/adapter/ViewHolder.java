/*
 * Caches child lookups per row view: the first get on a row stores a SparseArray as a tag under
 * TAG_KEY, and later calls read ids from it before falling back to findViewById.
 */
package com.android.sys.component.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行里的子视图查找，结果缓存在行视图的 tag 上。
 */
public class ViewHolder {

    /**
     * A key in the application id range that no resource uses.
     */
    private static final int TAG_KEY = 0x7f7f0001;

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        Object tag = convertView.getTag(TAG_KEY);
        SparseArray<View> views;
        if (tag instanceof SparseArray) {
            views = (SparseArray<View>) tag;
        } else {
            views = new SparseArray<View>();
            convertView.setTag(TAG_KEY, views);
        }
        View child = views.get(id);
        // A missing id stores null, which reads back as absent, so it is searched again on each
        // call.
        if (child == null) {
            child = convertView.findViewById(id);
            views.put(id, child);
        }
        return (T) child;
    }
}
