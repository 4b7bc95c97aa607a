/*
 * Draws the header row of the section holding the first visible item over the top of the list.
 * dispatchDraw finds that section by walking back from the first visible position and asks the
 * adapter for the header's view. It measures that view to the list's inner width and draws it
 * after the children. When the next header scrolls within the pinned view's height, the pinned
 * view is shifted up by the overlap. The cached pinnedView is shared with the data observer, which
 * clears it so the next draw rebuilds it.
 */
package com.android.sys.component.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.sys.component.adapter.BaseListAdapter;

/**
 * 分组列表：适配器实现 PinnedSectionListAdapter 时，当前分组的标题行固定显示在顶部。
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView;
    private int pinnedPosition = -1;
    private ListAdapter observedAdapter;

    /**
     * Dropping the cached view on any data change makes the next dispatchDraw request a fresh
     * header view from the adapter.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            pinnedView = null;
        }

        @Override
        public void onInvalidated() {
            pinnedView = null;
        }
    };

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Moves the observer from the old adapter to the new one, so it stays registered on at
        // most one adapter.
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        pinnedView = null;
        super.setAdapter(adapter);
    }

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 有头部视图时 getAdapter 返回包装，取其中的分组适配器。
     */
    private PinnedSectionListAdapter pinnedAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    private int findSection(int position) {
        PinnedSectionListAdapter adapter = pinnedAdapter();
        if (adapter == null) {
            return -1;
        }
        // 头部视图之后才是适配器的项
        for (int i = position - getHeaderViewsCount(); i >= 0; i--) {
            // Example: with 2 header views and first visible position 5, the walk starts at
            // adapter index 3 and returns the nearest pinned index at or below it. While the
            // position is still inside the headers, the start index is negative and -1 is
            // returned. The count check skips footer positions past the adapter's end.
            if (i < adapter.getCount() && isPinned(adapter, i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // With no children nothing is laid out yet, so no header is pinned.
        int section = getChildCount() == 0 ? -1 : findSection(getFirstVisiblePosition());
        if (section < 0) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        if (section != pinnedPosition || pinnedView == null) {
            pinnedView = pinnedAdapter().getView(section, section == pinnedPosition ? pinnedView : null, this);
            // The view is measured to the list width minus horizontal padding with unbounded
            // height, then laid out at the origin; its on-screen position comes from the canvas
            // translation below.
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            pinnedView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        // 下一分组的标题顶上来时把固定标题推上去
        int offset = 0;
        int next = findNextSection(section);
        if (next >= 0) {
            // Turns the adapter index back into a child index: a section at 7 with 1 header and
            // first visible position 6 gives child 2.
            View nextView = getChildAt(next + getHeaderViewsCount() - getFirstVisiblePosition());
            if (nextView != null && nextView.getTop() < pinnedView.getHeight()) {
                // Example: pinned height 48 and next header top 30 give an offset of -18, so the
                // pinned header slides up as the next one arrives.
                offset = nextView.getTop() - pinnedView.getHeight();
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        drawChild(canvas, pinnedView, getDrawingTime());
        canvas.restore();
    }

    private static boolean isPinned(PinnedSectionListAdapter adapter, int position) {
        // BaseListAdapter decides pinning per position; other adapters decide by view type.
        if (adapter instanceof BaseListAdapter) {
            return ((BaseListAdapter<?>) adapter).isPinned(position);
        }
        return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private int findNextSection(int section) {
        PinnedSectionListAdapter adapter = pinnedAdapter();
        // Only visible positions are searched, since only a visible header can overlap the pinned
        // view.
        int last = getLastVisiblePosition() - getHeaderViewsCount();
        for (int i = section + 1; i <= last && i < adapter.getCount(); i++) {
            if (isPinned(adapter, i)) {
                return i;
            }
        }
        return -1;
    }
}
