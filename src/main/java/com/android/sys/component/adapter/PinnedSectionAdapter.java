/*
 * Adds nothing to BaseListAdapter: the constructors forward their arguments unchanged, and a
 * subclass pins section rows by overriding the inherited isItemViewTypePinned to return true for
 * their view type.
 */
package com.android.sys.component.adapter;

import android.content.Context;

import java.util.List;

/**
 * The list adapter of BaseListAdapter under the name these screens use.
 */
public abstract class PinnedSectionAdapter<T> extends BaseListAdapter<T> {

    public PinnedSectionAdapter() {
        super();
    }

    public PinnedSectionAdapter(List<T> dataList, int... layouts) {
        super(dataList, layouts);
    }

    public PinnedSectionAdapter(Context context, List<T> dataList) {
        super(context, dataList);
    }

    public PinnedSectionAdapter(Context context, int... layouts) {
        super(context, layouts);
    }
}
