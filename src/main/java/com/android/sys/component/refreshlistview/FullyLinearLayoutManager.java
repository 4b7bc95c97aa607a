/*
 * Lays out a RecyclerView as a vertical list that never scrolls by itself and measures all of its
 * items, so an outer scrolling view does the scrolling.
 */
package com.android.sys.component.refreshlistview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 嵌在滚动视图里的竖直列表：自身不滚动，由外层滚动。
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
