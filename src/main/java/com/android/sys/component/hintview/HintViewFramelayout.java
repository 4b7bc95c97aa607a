/*
 * Stacks a hint layer over a content view, with an optional 48dp action bar above both. The layer
 * shows one of three things: a centred spinner on a transparent background, which blocks touches
 * but leaves the content visible; a white panel with icon, message and button; or a custom empty
 * view in that panel's place. showLoading, showHint and its aliases, hideLoading and hide switch
 * between these states. When a direct child is a RecyclerView or AdapterView, showHint observes
 * its adapter so the shown hint then acts as the list's empty view. showLoading and hide stop that
 * and record the rows on screen, which decides whether a later hint covers existing rows or gives
 * way to them.
 */
package com.android.sys.component.hintview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.DensityUtils;

/**
 * 内容区外层：可选的标题栏在上，内容在下；内容之上叠加加载圈与提示(图标、文字、按钮)。
 */
public class HintViewFramelayout extends FrameLayout {
    private boolean loadingShown;

    private ActionbarFrameLayout actionBar;
    private final FrameLayout hintLayer;
    private final ProgressBar loadingView;
    private final LinearLayout hintView;
    private final ImageView hintIcon;
    private final TextView hintText;
    private final Button hintButton;
    private View customEmptyView;
    private boolean customInContent;
    private OnClickListener retryListener;
    /**
     * The hint over a list (RefreshHandler's layout) covers the rows the list had when the page
     * last uncovered it (a load that found nothing); shown right after a load put rows in, it is
     * the list's empty view instead. Rows added later uncover the list; emptied, it shows again.
     */
    private boolean hintWhenEmpty;
    private Object watched;
    /**
     * Prevents registering an observer twice or unregistering one that isn't registered; the
     * platform's observable lists throw IllegalStateException in both cases.
     */
    private boolean observing;
    /**
     * Row count at the last showHint or observer callback, used to tell growth from shrinkage.
     */
    private int rowsSeen;
    /**
     * Row count recorded by uncovered, that is, the rows present when the content was last shown
     * or the spinner went up.
     */
    private int rowsAtUncover;
    /**
     * True once the adapter has reported a change since the last uncovered call.
     */
    private boolean rowsFresh;
    /**
     * Only full changes, inserts and removals count; item updates and moves don't touch the hint.
     */
    private final RecyclerView.AdapterDataObserver rowsObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            rowsChanged();
        }

        @Override
        public void onItemRangeInserted(int start, int count) {
            rowsChanged();
        }

        @Override
        public void onItemRangeRemoved(int start, int count) {
            rowsChanged();
        }
    };
    private final DataSetObserver listObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rowsChanged();
        }
    };

    public HintViewFramelayout(Context context) {
        this(context, (AttributeSet) null);
    }

    public HintViewFramelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        hintLayer = new FrameLayout(context);
        // Clickable, so taps on the layer are consumed instead of reaching the content below, even
        // in the transparent loading state.
        hintLayer.setClickable(true);
        hintLayer.setVisibility(GONE);
        loadingView = new ProgressBar(context);
        hintLayer.addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        hintView = new LinearLayout(context);
        hintView.setOrientation(LinearLayout.VERTICAL);
        hintView.setGravity(Gravity.CENTER_HORIZONTAL);
        hintIcon = new ImageView(context);
        hintView.addView(hintIcon);
        hintText = new TextView(context);
        hintText.setTextColor(Color.GRAY);
        hintText.setGravity(Gravity.CENTER);
        hintText.setPadding(0, DensityUtils.dp2px(12), 0, DensityUtils.dp2px(12));
        hintView.addView(hintText);
        hintButton = new Button(context);
        hintView.addView(hintButton);
        hintLayer.addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(hintLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 带标题栏：标题栏占顶部，内容与提示层在其下方。
     */
    public HintViewFramelayout(Context context, View content) {
        this(context);
        actionBar = new ActionbarFrameLayout(context);
        int barHeight = DensityUtils.dp2px(48);
        // Index 0 isn't above the layer, so addView keeps it; the content then lands at index 1,
        // giving the order bar, content, layer.
        addView(actionBar, 0, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, Gravity.TOP));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.topMargin = barHeight;
        addView(content, 1, lp);
        ((LayoutParams) hintLayer.getLayoutParams()).topMargin = barHeight;
    }

    /**
     * 内容视图始终位于提示层之下。
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // An index above the layer, or -1 for append, becomes the layer's own index, so the new
        // child lands just below it; e.g. children [content, layer] plus an appended view give
        // [content, new, layer]. The null check covers calls made before the constructor has
        // created the layer.
        if (hintLayer != null && child != hintLayer && indexOfChild(hintLayer) >= 0 && (index < 0 || index > indexOfChild(hintLayer))) {
            index = indexOfChild(hintLayer);
        }
        super.addView(child, index, params);
    }

    public ActionbarFrameLayout getActionBar() {
        return actionBar;
    }

    public int getActionBarHeight() {
        return actionBar == null ? 0 : actionBar.getLayoutParams().height;
    }

    /**
     * 状态栏下沉：标题栏加高 height 并把内容顶部下移。
     */
    public void setActionBarHeight(int height) {
        if (actionBar == null) {
            return;
        }
        // height is extra top space such as a status bar; e.g. 24px at density 2 gives 96 + 24 =
        // 120px, with the bar's own content pushed down by the 24px padding.
        int barHeight = DensityUtils.dp2px(48) + height;
        actionBar.setPadding(0, height, 0, 0);
        actionBar.getLayoutParams().height = barHeight;
        // Every child except the bar, content and hint layer alike, gets the new top margin; each
        // child's params must be FrameLayout.LayoutParams.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != actionBar) {
                ((LayoutParams) child.getLayoutParams()).topMargin = barHeight;
            }
        }
        requestLayout();
    }

    public void showLoading() {
        loadingShown = true;
        // Stops treating the hint as an empty view and records the current row count before the
        // new load starts.
        uncovered();
        hintLayer.setVisibility(VISIBLE);
        // Transparent, so the content stays visible under the spinner while the clickable layer
        // still swallows touches.
        hintLayer.setBackgroundColor(Color.TRANSPARENT);
        loadingView.setVisibility(VISIBLE);
        hintView.setVisibility(GONE);
        setCustomVisible(false);
    }

    public boolean isLoading() {
        return hintLayer.getVisibility() == VISIBLE && loadingView.getVisibility() == VISIBLE;
    }

    /** Whether the screen has shown the loading hint, that is, started a load of its own. */
    public boolean hasShownLoading() {
        return loadingShown;
    }

    public void hideLoading() {
        loadingView.setVisibility(GONE);
        // The layer stays up while the default hint or a custom view held inside the layer is
        // showing, so hiding the spinner doesn't remove a hint shown in the meantime.
        if (hintView.getVisibility() != VISIBLE
                && !(customEmptyView != null && !customInContent && customEmptyView.getVisibility() == VISIBLE)) {
            hintLayer.setVisibility(GONE);
        }
    }

    /**
     * 隐藏加载与提示，露出内容。
     */
    public void hide() {
        uncovered();
        hintLayer.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        hintView.setVisibility(GONE);
        setCustomVisible(false);
    }

    /**
     * 提示页：icon 为 0 或负数时不显示图标，button 为空时不显示按钮；listener 同时作为整块点击。
     */
    public void showHint(int icon, String message, String button, OnClickListener listener) {
        hintLayer.setVisibility(VISIBLE);
        hintLayer.setBackgroundColor(Color.WHITE);
        loadingView.setVisibility(GONE);
        // A custom empty view replaces the icon, text and button entirely; the arguments go unused
        // in that case.
        if (customEmptyView != null) {
            hintView.setVisibility(GONE);
            setCustomVisible(true);
            // a view of the list's own (a header) is in place already
            hintLayer.setVisibility(customInContent ? GONE : VISIBLE);
            watchRows();
            return;
        }
        hintView.setVisibility(VISIBLE);
        // Resource ids of 0 or below mean no icon; the previous image is left in place but hidden.
        hintIcon.setVisibility(icon > 0 ? VISIBLE : GONE);
        if (icon > 0) {
            hintIcon.setImageResource(icon);
        }
        hintText.setText(message);
        // A null message or button text hides that view; an empty string still shows it.
        hintText.setVisibility(message == null ? GONE : VISIBLE);
        hintButton.setText(button);
        hintButton.setVisibility(button == null ? GONE : VISIBLE);
        hintButton.setOnClickListener(listener);
        // The listener goes on both the button and the whole layer, so a tap anywhere on the hint
        // triggers it; a null listener clears both.
        hintLayer.setOnClickListener(listener);
        watchRows();
    }

    /** Over a list, the hint shown covers the rows the list has had since it was last uncovered, until rows are added. */
    private void watchRows() {
        Object adapter = listAdapter();
        if (adapter == null) {
            return;
        }
        if (adapter != watched) {
            observe(false);
            watched = adapter;
            observe(true);
        }
        hintWhenEmpty = true;
        rowsSeen = rows();
        // Rows already present hide the layer only if they arrived after the last uncovered call,
        // either reported by the observer or differing from the recorded count. E.g. showLoading
        // at 0 rows, then a load adds 10: showHint finds 10 rows and the list shows. If hide ran
        // with 5 rows and a refresh finds nothing without touching the adapter, 5 equals 5 and
        // nothing is fresh, so the hint covers the old rows.
        if (rowsSeen > 0 && (rowsFresh || rowsSeen != rowsAtUncover)) {
            hintLayer.setVisibility(GONE);
        }
    }

    private void observe(boolean on) {
        // Does nothing without an adapter or when already in the requested state, so attach,
        // detach and watchRows can call it repeatedly.
        if (watched == null || observing == on) {
            return;
        }
        if (watched instanceof RecyclerView.Adapter) {
            if (on) {
                ((RecyclerView.Adapter<?>) watched).registerAdapterDataObserver(rowsObserver);
            } else {
                ((RecyclerView.Adapter<?>) watched).unregisterAdapterDataObserver(rowsObserver);
            }
        } else if (on) {
            ((android.widget.Adapter) watched).registerDataSetObserver(listObserver);
        } else {
            ((android.widget.Adapter) watched).unregisterDataSetObserver(listObserver);
        }
        observing = on;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        observe(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        observe(false);
        super.onDetachedFromWindow();
    }

    private void uncovered() {
        hintWhenEmpty = false;
        rowsFresh = false;
        Object adapter = listAdapter();
        // Read from the current adapter rather than watched, since watchRows may not have run yet.
        rowsAtUncover = adapter == null ? 0 : rowsOf(adapter);
    }

    private void rowsChanged() {
        rowsFresh = true;
        showHintIfEmpty();
    }

    private Object listAdapter() {
        // Only direct children are checked, and the first RecyclerView or AdapterView found
        // decides.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                return ((RecyclerView) getChildAt(i)).getAdapter();
            } else if (getChildAt(i) instanceof AdapterView) {
                return ((AdapterView<?>) getChildAt(i)).getAdapter();
            }
        }
        return null;
    }

    private int rows() {
        return rowsOf(watched);
    }

    private static int rowsOf(Object adapter) {
        // For BaseRecyclerViewAdapter the size of its data list counts, not getItemCount.
        if (adapter instanceof BaseRecyclerViewAdapter) {
            return ((BaseRecyclerViewAdapter<?>) adapter).getData().size();
        } else if (adapter instanceof RecyclerView.Adapter) {
            return ((RecyclerView.Adapter<?>) adapter).getItemCount();
        }
        // Callers never pass null here: uncovered checks for it, and rows() runs only after
        // watchRows has set watched.
        return ((android.widget.Adapter) adapter).getCount();
    }

    private void showHintIfEmpty() {
        // While the hint isn't acting as an empty view (after showLoading or hide, or before any
        // showHint), row changes do nothing.
        if (!hintWhenEmpty) {
            return;
        }
        int rows = rows();
        // An empty list shows the layer, growth past the last count hides it, and a shrink that
        // leaves rows changes nothing. E.g. with rowsSeen 3, removing 1 leaves the layer as it
        // was, removing all 3 shows it, and inserting 2 then hides it. With a custom view inside
        // the list, the layer stays hidden because the list shows that view itself.
        if (rows == 0 || rows > rowsSeen) {
            hintLayer.setVisibility(rows > 0 || customInContent ? GONE : VISIBLE);
        }
        rowsSeen = rows;
    }

    public void showHint(int icon, String message, OnClickListener listener) {
        // This and the overloads below all forward to the four-argument showHint with no button;
        // those without an icon or message pass 0 or null, which hides that part.
        showHint(icon, message, null, listener);
    }

    public void showDefaultHint() {
        showHint(0, null, null, null);
    }

    public void showEmpty(int icon, String message, OnClickListener listener) {
        showHint(icon, message, null, listener);
    }

    public void showEmpty(OnClickListener listener) {
        showHint(0, null, null, listener);
    }

    public void showEmptyWithIcon(int icon, String message, OnClickListener listener) {
        showHint(icon, message, null, listener);
    }

    public void showEmptyMessage(int icon, String message, OnClickListener listener) {
        showHint(icon, message, null, listener);
    }

    public void showNoData(int icon, String message, OnClickListener listener) {
        showHint(icon, message, null, listener);
    }

    public void showMessage(int icon, String message, OnClickListener listener) {
        showHint(icon, message, null, listener);
    }

    public void showEmptyLayout(int icon, OnClickListener listener) {
        showHint(icon, null, null, listener);
    }

    public void showError(OnClickListener listener) {
        showHint(0, null, null, listener);
    }

    /**
     * 错误页，点击重试调用 setRetryListener 设置的监听。
     */
    public void showError() {
        // Uses whatever retry listener is set at the moment of this call; setting another later
        // doesn't change a hint already shown.
        showHint(0, null, null, retryListener);
    }

    public void setRetryListener(OnClickListener listener) {
        retryListener = listener;
    }

    public void setOnActionClickListener(OnClickListener listener) {
        hintButton.setOnClickListener(listener);
    }

    /**
     * 空提示显示这个视图而不是默认的图标文字；设置时即显示（列表为空时设置）。
     */
    public void setCustomEmptyView(View view) {
        if (customEmptyView != null) {
            hintLayer.removeView(customEmptyView);
        }
        customEmptyView = view;
        // a view of the list's own (a header) stays where it is
        customInContent = view != null && (view.getParent() != null
                || listAdapter() instanceof BaseRecyclerViewAdapter && ((BaseRecyclerViewAdapter<?>) listAdapter()).hasHeader(view));
        // A view that already has a parent, or is a header of the list's adapter, counts as
        // customInContent and stays where it is; any other view starts hidden inside the layer and
        // fills it.
        if (view != null && !customInContent) {
            view.setVisibility(GONE);
            hintLayer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (view != null) {
            // Shows the new view at once, so this is meant for an empty list; null only removes
            // the old view and shows nothing.
            showHint(0, null, null, null);
        }
    }

    private void setCustomVisible(boolean visible) {
        // Views inside the list are never toggled here; their visibility is left to the list.
        if (customEmptyView != null && !customInContent) {
            customEmptyView.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
