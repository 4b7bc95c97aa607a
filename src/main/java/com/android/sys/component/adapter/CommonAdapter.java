package com.android.sys.component.adapter;

import android.content.Context;

import java.util.List;

/**
 * The list adapter of BaseListAdapter under the name these screens use.
 */
public abstract class CommonAdapter<T> extends BaseListAdapter<T> {

    public CommonAdapter() {
        super();
    }

    public CommonAdapter(List<T> dataList, int... layouts) {
        super(dataList, layouts);
    }

    public CommonAdapter(Context context, List<T> dataList) {
        super(context, dataList);
    }

    public CommonAdapter(Context context, int... layouts) {
        super(context, layouts);
    }
}
