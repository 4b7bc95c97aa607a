/*
 * Adds nothing to BaseListViewAdapter, itself a bare subclass of BaseListAdapter: each constructor
 * forwards its arguments unchanged, and MultiLayoutAdapter builds on this class.
 */
package com.android.sys.component.adapter;

import android.content.Context;

import java.util.List;

/**
 * The list adapter of BaseListAdapter under the name these screens use.
 */
public abstract class SectionListAdapter<T> extends BaseListViewAdapter<T> {

    public SectionListAdapter() {
        super();
    }

    public SectionListAdapter(List<T> dataList, int... layouts) {
        super(dataList, layouts);
    }

    public SectionListAdapter(Context context, List<T> dataList) {
        super(context, dataList);
    }

    public SectionListAdapter(Context context, int... layouts) {
        super(context, layouts);
    }
}
