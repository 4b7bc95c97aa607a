/*
 * Adds no behaviour: all four constructors forward their arguments unchanged to BaseListAdapter,
 * so inflation by view type, the fill hook chain and click dispatch are inherited as they stand.
 */
package com.android.sys.component.adapter;

import android.content.Context;

import java.util.List;

/**
 * The list adapter of BaseListAdapter under the name these screens use.
 */
public abstract class MultiTypeBaseAdapter<T> extends BaseListAdapter<T> {

    public MultiTypeBaseAdapter() {
        super();
    }

    public MultiTypeBaseAdapter(List<T> dataList, int... layouts) {
        super(dataList, layouts);
    }

    public MultiTypeBaseAdapter(Context context, List<T> dataList) {
        super(context, dataList);
    }

    public MultiTypeBaseAdapter(Context context, int... layouts) {
        super(context, layouts);
    }
}
