/*
 * Adds nothing of its own: each constructor passes its arguments to the matching BaseListAdapter
 * constructor, so a subclass picks layouts through getItemViewType and fills rows through an
 * inherited hook.
 */
package com.android.sys.component.adapter;

import android.content.Context;

import java.util.List;

/**
 * The list adapter of BaseListAdapter under the name these screens use.
 */
public abstract class MultiTypeListAdapter<T> extends BaseListAdapter<T> {

    public MultiTypeListAdapter() {
        super();
    }

    public MultiTypeListAdapter(List<T> dataList, int... layouts) {
        super(dataList, layouts);
    }

    public MultiTypeListAdapter(Context context, List<T> dataList) {
        super(context, dataList);
    }

    public MultiTypeListAdapter(Context context, int... layouts) {
        super(context, layouts);
    }
}
