/*
 * Adds no behaviour: its four constructors pass their arguments unchanged to BaseListAdapter, so
 * data, inflation, fill hooks and click dispatch are all inherited; SectionListAdapter builds on
 * it.
 */
package com.android.sys.component.adapter;

import android.content.Context;

import java.util.List;

/**
 * The list adapter of BaseListAdapter under the name these screens use.
 */
public abstract class BaseListViewAdapter<T> extends BaseListAdapter<T> {

    public BaseListViewAdapter() {
        super();
    }

    public BaseListViewAdapter(List<T> dataList, int... layouts) {
        super(dataList, layouts);
    }

    public BaseListViewAdapter(Context context, List<T> dataList) {
        super(context, dataList);
    }

    public BaseListViewAdapter(Context context, int... layouts) {
        super(context, layouts);
    }
}
