/*
 * Adds no behaviour of its own: each constructor forwards its arguments to the matching
 * BaseListAdapter constructor, so a subclass fills rows by overriding an inherited fill hook such
 * as bindView.
 */
package com.android.sys.component.adapter;

import android.content.Context;

import java.util.List;

/**
 * The list adapter of BaseListAdapter under the name these screens use.
 */
public abstract class BaseMultiTypeAdapter<T> extends BaseListAdapter<T> {

    public BaseMultiTypeAdapter() {
        super();
    }

    public BaseMultiTypeAdapter(List<T> dataList, int... layouts) {
        super(dataList, layouts);
    }

    public BaseMultiTypeAdapter(Context context, List<T> dataList) {
        super(context, dataList);
    }

    public BaseMultiTypeAdapter(Context context, int... layouts) {
        super(context, layouts);
    }
}
