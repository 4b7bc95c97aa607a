package com.android.sys.component.adapter;

import android.content.Context;

import java.util.List;

/**
 * The list adapter of BaseListAdapter under the name these screens use.
 */
public abstract class ItemAdapter<T> extends BaseListAdapter<T> {

    public ItemAdapter() {
        super();
    }

    public ItemAdapter(List<T> dataList, int... layouts) {
        super(dataList, layouts);
    }

    public ItemAdapter(Context context, List<T> dataList) {
        super(context, dataList);
    }

    public ItemAdapter(Context context, int... layouts) {
        super(context, layouts);
    }
}
