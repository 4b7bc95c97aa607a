/*
 * Adds no behaviour: every constructor hands its arguments directly to BaseListAdapter, so a
 * subclass gets the same data handling and click wiring and fills rows through a fill hook.
 */
package com.android.sys.component.adapter;

import android.content.Context;

import java.util.List;

/**
 * The list adapter of BaseListAdapter under the name these screens use.
 */
public abstract class SimpleListAdapter<T> extends BaseListAdapter<T> {

    public SimpleListAdapter() {
        super();
    }

    public SimpleListAdapter(List<T> dataList, int... layouts) {
        super(dataList, layouts);
    }

    public SimpleListAdapter(Context context, List<T> dataList) {
        super(context, dataList);
    }

    public SimpleListAdapter(Context context, int... layouts) {
        super(context, layouts);
    }
}
