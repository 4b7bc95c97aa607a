/*
 * Extends SectionListAdapter rather than BaseListAdapter directly and adds nothing: each
 * constructor forwards its arguments, so all behaviour comes from BaseListAdapter through
 * BaseListViewAdapter; MultiTypeAdapter builds on this class.
 */
package com.android.sys.component.adapter;

import android.content.Context;

import java.util.List;

/**
 * The list adapter of BaseListAdapter under the name these screens use.
 */
public abstract class MultiLayoutAdapter<T> extends SectionListAdapter<T> {

    public MultiLayoutAdapter() {
        super();
    }

    public MultiLayoutAdapter(List<T> dataList, int... layouts) {
        super(dataList, layouts);
    }

    public MultiLayoutAdapter(Context context, List<T> dataList) {
        super(context, dataList);
    }

    public MultiLayoutAdapter(Context context, int... layouts) {
        super(context, layouts);
    }
}
