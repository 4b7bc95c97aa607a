/*
 * Adds nothing to BaseListAdapter: every constructor forwards its arguments unchanged, so data,
 * layouts, fill hooks and click dispatch are inherited, and a subclass fills rows through an
 * inherited hook.
 */
package com.android.sys.component.adapter;

import android.content.Context;

import java.util.List;

/**
 * The list adapter of BaseListAdapter under the name these screens use.
 */
public abstract class BaseTypeAdapter<T> extends BaseListAdapter<T> {

    public BaseTypeAdapter() {
        super();
    }

    public BaseTypeAdapter(List<T> dataList, int... layouts) {
        super(dataList, layouts);
    }

    public BaseTypeAdapter(Context context, List<T> dataList) {
        super(context, dataList);
    }

    public BaseTypeAdapter(Context context, int... layouts) {
        super(context, layouts);
    }
}
