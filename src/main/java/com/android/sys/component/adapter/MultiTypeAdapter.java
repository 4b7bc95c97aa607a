/*
 * Adds nothing to MultiLayoutAdapter, whose chain through SectionListAdapter and
 * BaseListViewAdapter ends in BaseListAdapter; each constructor forwards its arguments unchanged,
 * so rows are filled by an inherited fill hook.
 */
package com.android.sys.component.adapter;

import android.content.Context;

import java.util.List;

/**
 * The list adapter of BaseListAdapter under the name these screens use.
 */
public abstract class MultiTypeAdapter<T> extends MultiLayoutAdapter<T> {

    public MultiTypeAdapter() {
        super();
    }

    public MultiTypeAdapter(List<T> dataList, int... layouts) {
        super(dataList, layouts);
    }

    public MultiTypeAdapter(Context context, List<T> dataList) {
        super(context, dataList);
    }

    public MultiTypeAdapter(Context context, int... layouts) {
        super(context, layouts);
    }
}
