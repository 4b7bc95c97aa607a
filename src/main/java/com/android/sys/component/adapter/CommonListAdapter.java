/*
 * Adds no behaviour: each of its four constructors hands its arguments straight to
 * BaseListAdapter, whose fill hooks, data methods and click wiring a subclass uses unchanged.
 */
package com.android.sys.component.adapter;

import android.content.Context;

import java.util.List;

/**
 * The list adapter of BaseListAdapter under the name these screens use.
 */
public abstract class CommonListAdapter<T> extends BaseListAdapter<T> {

    public CommonListAdapter() {
        super();
    }

    public CommonListAdapter(List<T> dataList, int... layouts) {
        super(dataList, layouts);
    }

    public CommonListAdapter(Context context, List<T> dataList) {
        super(context, dataList);
    }

    public CommonListAdapter(Context context, int... layouts) {
        super(context, layouts);
    }
}
