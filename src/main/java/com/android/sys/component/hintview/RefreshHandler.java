/*
 * Wraps a list in pull-to-refresh and paging. The PtrFrameLayout's content becomes a
 * ScrollNotifyLayout, which also serves as every hint-layout field and holds the list plus a
 * LoadMoreView pinned over the list's bottom edge. Pulls, the one first refresh posted at
 * construction, and refresh or autoRefresh all call the page's OnRefreshListener. Scroll listeners
 * on the list call tryLoadMore, or schedule showAskFoot in manual mode. Shared flags gate both
 * directions, and the page ends a pull with refreshComplete, which also unblocks loading more, and
 * a page load with loadMoreComplete; stop does both.
 */
package com.android.sys.component.hintview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.utils.DensityUtils;

import java.lang.reflect.Field;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 下拉刷新与滑到底部加载更多：PtrFrameLayout 包住提示层，提示层里是列表。
 * 加载更多在最后一项露出时触发，直到 loadMoreComplete；setNoMoreData(true) 后不再触发。
 * setAutoLoadMore(false) 时不自动触发：列表底部显示“点击加载更多”，人点它才加载下一页。
 */
public class RefreshHandler {

    public enum ContentType {
        RecylerView, ListView, PinnedSectionListView
    }

    /**
     * Called for pulls, the posted first refresh, and refresh or autoRefresh; after a pull the
     * frame stays refreshing until refreshComplete.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface RefreshListener extends OnRefreshListener {
    }

    public interface OnPullRefreshListener extends OnRefreshListener {
    }

    /**
     * Called only from tryLoadMore; no further call comes until loadMoreComplete or stop clears
     * loadingMore.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface LoadMoreListener extends OnLoadMoreListener {
    }

    /**
     * 列表底部的“加载中/没有更多了”提示。
     */
    public static class LoadMoreView extends TextView {
        public LoadMoreView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setTextColor(Color.GRAY);
            setBackgroundColor(0xEEFFFFFF);
            int padding = DensityUtils.dp2px(10);
            setPadding(0, padding, 0, padding);
            setVisibility(GONE);
        }

        public void reset() {
            setVisibility(GONE);
        }
    }

    private final PtrFrameLayout refreshView;
    public View contentView;
    /**
     * hintLayout and the four fields after it all point at the same ScrollNotifyLayout, set once
     * in init.
     */
    public HintViewFramelayout hintLayout;
    public HintViewFramelayout stateView;
    public HintViewFramelayout emptyView;
    public HintViewFramelayout hintView;
    public HintViewFramelayout loadingView;
    public LoadMoreView loadMoreView;
    private RecyclerView recyclerView;
    private ListView listView;
    /** 下拉框由本类新建(页面要把它放进布局)，而不是布局里已有的。 */
    private boolean ownsFrame;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean autoLoadMore = true;
    private boolean hasMore = true;
    /**
     * Set by tryLoadMore and cleared only by loadMoreComplete, also through stop; while it is set,
     * loads are refused and showAskFoot leaves the loading foot in place.
     */
    private boolean loadingMore;
    private boolean showNoMoreHint;
    private boolean autoRefresh = true;
    /**
     * Once true, the first refresh posted by init does nothing; any refresh, refreshComplete or
     * loadMoreComplete sets it.
     */
    private boolean autoRefreshed;
    /**
     * One shared instance, so askFootLater can cancel a pending run before posting another.
     */
    private final Runnable askFoot = new Runnable() {
        @Override
        public void run() {
            showAskFoot();
        }
    };

    public RefreshHandler(Activity activity, ContentType type) {
        this(new PtrClassicFrameLayout(activity), type);
        // Set after delegating; getContentView then returns the frame itself.
        ownsFrame = true;
    }

    /**
     * 用布局里已有的下拉框；框里已有列表时直接用它，否则按 type 新建。
     */
    public RefreshHandler(PtrFrameLayout frame, ContentType type) {
        this.refreshView = frame;
        Context context = frame.getContext();
        View existing = frame.getContentView();
        View list;
        // A RecyclerView already in the frame is used whatever the type; a ListView is reused
        // unless RecylerView is requested; otherwise a list of the requested type is built. E.g.
        // type ListView over a frame holding a RecyclerView keeps the RecyclerView, and
        // getListView returns null.
        if (existing instanceof RecyclerView) {
            list = existing;
        } else if (type != ContentType.RecylerView && existing instanceof ListView) {
            list = existing;
        } else if (type == ContentType.RecylerView) {
            RecyclerView rv = new RecyclerView(context);
            rv.setLayoutManager(new LinearLayoutManager(context));
            list = rv;
        } else if (type == ContentType.PinnedSectionListView) {
            list = new PinnedSectionListView(context);
        } else {
            list = new ListView(context);
        }
        init(frame, list);
    }

    /**
     * 加载 layoutId(根为下拉框)，用其中 id 为 recyclerViewId 的列表。
     */
    public RefreshHandler(Activity activity, int layoutId, int recyclerViewId) {
        // Inflated without a parent; the root must be a PtrFrameLayout, or the cast throws
        // ClassCastException.
        this(activity, (PtrFrameLayout) LayoutInflater.from(activity).inflate(layoutId, null), recyclerViewId);
    }

    private RefreshHandler(Activity activity, PtrFrameLayout frame, int recyclerViewId) {
        this(activity, frame, (RecyclerView) frame.findViewById(recyclerViewId));
    }

    public RefreshHandler(Activity activity, PtrFrameLayout frame, RecyclerView recyclerView) {
        this.refreshView = frame;
        init(frame, recyclerView);
    }

    private void init(PtrFrameLayout frame, View list) {
        Context context = frame.getContext();
        if (list instanceof RecyclerView) {
            recyclerView = (RecyclerView) list;
            // In manual mode every scroll callback, including the dy 0 ones after a layout,
            // schedules the foot. In auto mode only a downward scroll that shows the last position
            // loads more; e.g. with 20 items and position 19 visible, 19 >= 19 calls tryLoadMore.
            // Layout managers outside the LinearLayoutManager family never load automatically.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    RecyclerView.LayoutManager lm = rv.getLayoutManager();
                    if (!autoLoadMore) {
                        askFootLater(rv);
                    } else if (dy > 0 && lm instanceof LinearLayoutManager
                            && ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= lm.getItemCount() - 1) {
                        tryLoadMore();
                    }
                }
            });
        } else {
            listView = (ListView) list;
            // as with the RecyclerView, only a list scrolled to its end loads more (a layout pass
            // of a list that fits also reports onScroll)
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    if (!autoLoadMore) {
                        askFootLater(view);
                    } else if (total > 0 && first > 0 && first + visible >= total) {
                        tryLoadMore();
                    }
                }
            });
        }
        ScrollNotifyLayout layout = new ScrollNotifyLayout(context);
        // A view can have only one parent, so the list is detached before going into the wrapper.
        ViewGroup parent = (ViewGroup) list.getParent();
        if (parent != null) {
            parent.removeView(list);
        }
        layout.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadMoreView = new LoadMoreView(context);
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLoadMore();
            }
        });
        // Must follow setOnClickListener, which makes a view clickable; setAutoLoadMore makes the
        // foot tappable in manual mode only.
        loadMoreView.setClickable(false);
        // Overlays the list's bottom edge instead of extending the list; showAskFoot shrinks the
        // list by the foot's height when the foot must not cover rows.
        layout.addView(loadMoreView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        contentView = layout;
        hintLayout = stateView = emptyView = hintView = loadingView = layout;
        // Swaps the wrapper into the frame as its content, replacing the content the frame had.
        setFrameContent(frame, layout);
        // the screen's first refresh, once it has shown (unless the screen turned it off, or has
        // loaded its first page itself: shown the handler's loading hint or completed a load, or
        // shows its own loading hint)
        frame.post(new Runnable() {
            @Override
            public void run() {
                // hasShownLoading covers this handler's own layout; the loop then climbs the
                // frame's ancestors for any hint layout whose spinner is up.
                boolean loading = hintLayout.hasShownLoading();
                for (ViewParent p = frame.getParent(); p != null && !loading; p = p.getParent()) {
                    loading = p instanceof HintViewFramelayout && ((HintViewFramelayout) p).isLoading();
                }
                // Posted, so it runs after the constructor returns and the page has had the chance
                // to set its listener and flags.
                if (autoRefresh && !autoRefreshed && refreshListener != null && !loading) {
                    autoRefreshed = true;
                    refreshListener.onRefresh();
                }
            }
        });
        frame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout f, View content, View header) {
                // The list, not the wrapper that is the frame's content, is checked for being at
                // its top, so a pull starts only there; refreshEnabled gates pulls but not refresh
                // calls.
                View target = recyclerView != null ? recyclerView : listView;
                return refreshEnabled && PtrDefaultHandler.checkContentCanBePulledDown(f, target, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout f) {
                // a refresh the screen started on the frame itself is its first one
                autoRefreshed = true;
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                } else {
                    // Without a listener the refresh ends at once instead of leaving the frame
                    // refreshing.
                    f.refreshComplete();
                }
            }
        });
    }

    /**
     * 把提示层放进下拉框作为它的内容视图(替换布局里原有的内容)。
     */
    private static void setFrameContent(PtrFrameLayout frame, View content) {
        View old = frame.getContentView();
        // The header view is kept; any other content is removed before the new layout goes in.
        if (old != null && old != frame.getHeaderView()) {
            frame.removeView(old);
        }
        frame.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        try {
            // Points the frame's private mContent field at the new layout; a missing field or
            // blocked access becomes an IllegalStateException.
            Field field = PtrFrameLayout.class.getDeclaredField("mContent");
            field.setAccessible(true);
            field.set(frame, content);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void tryLoadMore() {
        // No load while disabled, without a listener, already loading, or while the frame shows a
        // refresh.
        if (!loadMoreEnabled || loadMoreListener == null || loadingMore || refreshView.isRefreshing()) {
            return;
        }
        // With no more data, only the optional no-more text shows; loadingMore stays false, so
        // each later trigger repeats this check.
        if (!hasMore) {
            if (showNoMoreHint) {
                loadMoreView.setText("没有更多了");
                loadMoreView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Marked before calling out, so a scroll event raised during onLoadMore can't start a
        // second load.
        loadingMore = true;
        loadMoreView.setText("加载中...");
        loadMoreView.setVisibility(View.VISIBLE);
        loadMoreListener.onLoadMore();
    }

    /**
     * 不自动加载时：列表有行、还能加载且不在加载中，底部显示可点的“点击加载更多”，列表让出它的高度
     * (滑到底时最后一行不被挡住)；否则收起。
     */
    private void showAskFoot() {
        // While a page loads, the foot keeps its loading text and the list's margin is left as it
        // is.
        if (loadingMore) {
            return;
        }
        boolean ask = !autoLoadMore && loadMoreEnabled && hasMore && loadMoreListener != null && rowCount() > 0;
        int footHeight = 0;
        if (ask) {
            loadMoreView.setText("点击加载更多");
            loadMoreView.setVisibility(View.VISIBLE);
            // Measured unconstrained, so its natural height is known even before it has been laid
            // out.
            loadMoreView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            footHeight = loadMoreView.getMeasuredHeight();
        } else if (!autoLoadMore) {
            loadMoreView.reset();
        }
        // E.g. a foot measuring 40px gives the list a 40px bottom margin, so its last row can
        // scroll clear of the foot; in auto mode footHeight stays 0 and any margin is cleared.
        View list = recyclerView != null ? recyclerView : listView;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) list.getLayoutParams();
        // Reassigned only on change: setLayoutParams requests a layout whose scroll callbacks post
        // this again, so unconditional updates would keep it re-running.
        if (params.bottomMargin != footHeight) {
            params.bottomMargin = footHeight;
            list.setLayoutParams(params);
        }
    }

    /** 列表布局或滚动时：等这一轮布局过后再摆底部(布局中改列表的边距不生效)。 */
    private void askFootLater(View list) {
        // Removing first leaves at most one pending run, however many scroll callbacks arrive
        // before it.
        list.removeCallbacks(askFoot);
        list.post(askFoot);
    }

    private int rowCount() {
        if (recyclerView != null) {
            return recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
        }
        // A ListView's adapter count includes header and footer views, so those are subtracted to
        // leave the data rows.
        return listView.getAdapter() == null ? 0
                : listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
    }

    // ---- views ----

    public View getRootView() {
        // This method, getRootLayout, getView, getRefreshLayout and getRefreshView all return the
        // frame.
        return refreshView;
    }

    public View getRootLayout() {
        return refreshView;
    }

    public View getView() {
        return refreshView;
    }

    /**
     * 自建的下拉框是它本身(放进页面布局)；用布局里的下拉框时是其中的列表。
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getContentView() {
        // Unchecked cast: the caller's type must match, or the cast fails where the result is
        // used.
        if (ownsFrame) {
            return (T) refreshView;
        }
        return (T) (listView != null ? listView : recyclerView);
    }

    public PtrFrameLayout getRefreshLayout() {
        return refreshView;
    }

    public PtrFrameLayout getRefreshView() {
        return refreshView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @SuppressWarnings("unchecked")
    public <T extends ListView> T getListView() {
        return (T) listView;
    }

    public PinnedSectionListView getPinnedSectionListView() {
        // The cast fails unless the list is a PinnedSectionListView; with a RecyclerView this
        // returns null.
        return (PinnedSectionListView) listView;
    }

    public HintViewFramelayout getHintView() {
        // This getter and the other hint getters below return the same layout object.
        return hintLayout;
    }

    public HintViewFramelayout getStateView() {
        return hintLayout;
    }

    public HintViewFramelayout getStatusView() {
        return hintLayout;
    }

    public HintViewFramelayout getLoadView() {
        return hintLayout;
    }

    public HintViewFramelayout getLoadingView() {
        return hintLayout;
    }

    public HintViewFramelayout getEmptyView() {
        return hintLayout;
    }

    public LoadMoreView getLoadMoreView() {
        return loadMoreView;
    }

    public LoadMoreView getFooterView() {
        return loadMoreView;
    }

    public RefreshHandler getPager() {
        return this;
    }

    public void showContent() {
        hintLayout.hide();
    }

    // ---- listeners ----

    public void setOnRefreshListener(OnRefreshListener listener) {
        // Can be set after construction: the first refresh is posted and reads the listener only
        // when it runs.
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    // ---- refresh ----

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    public void setRefreshEnabled(Boolean enabled) {
        // The boxed overloads here unbox, so a null argument throws NullPointerException.
        setRefreshEnabled(enabled.booleanValue());
    }

    public void setRefreshEnable(Boolean enabled) {
        setRefreshEnabled(enabled.booleanValue());
    }

    public void setPullRefreshEnabled(Boolean enabled) {
        setRefreshEnabled(enabled.booleanValue());
    }

    public void setPullRefreshEnable(Boolean enabled) {
        setRefreshEnabled(enabled.booleanValue());
    }

    public void setPullEnabled(Boolean enabled) {
        setRefreshEnabled(enabled.booleanValue());
    }

    public void setPullEnable(Boolean enabled) {
        setRefreshEnabled(enabled.booleanValue());
    }

    public void setEnabled(Boolean enabled) {
        setRefreshEnabled(enabled.booleanValue());
    }

    /**
     * true(默认)时界面出现后立即下拉刷新一次；false 时只在用户下拉时刷新。
     */
    public void setAutoRefresh(boolean auto) {
        // Turning it off matters only before init's posted first refresh has run; turning it on
        // requests another refresh straight away.
        this.autoRefresh = auto;
        if (auto) {
            autoRefresh(true);
        }
    }

    /**
     * 界面出现后刷新一次：交给页面的刷新，如首次刷新和宿主的下拉(下拉头的滚动动画每帧重贴自己，
     * Robolectric 空转主线程时时钟不走，动画永不结束)。
     */
    public void autoRefresh(final boolean atOnce) {
        // Marked first, so a still-pending first refresh from init won't call the listener a
        // second time; the frame itself is not put into its refreshing state.
        autoRefreshed = true;
        refreshView.post(new Runnable() {
            @Override
            public void run() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    public void refresh() {
        autoRefresh(true);
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            autoRefresh(true);
        } else {
            refreshComplete();
        }
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        refreshView.setKeepHeaderWhenRefresh(keep);
    }

    public void setPinHeader(boolean pin) {
        refreshView.setPinContent(pin);
    }

    public void refreshComplete() {
        // Also counts as the first page having loaded, so a pending first refresh is dropped; the
        // frame is told only when it is actually refreshing.
        autoRefreshed = true;
        if (refreshView.isRefreshing()) {
            refreshView.refreshComplete();
        }
    }

    public void stop() {
        refreshComplete();
        loadMoreComplete();
    }

    // ---- load more ----

    public void setLoadMoreEnabled(boolean enabled) {
        // Disabling hides the foot; showAskFoot then recomputes the tap foot and the list's
        // margin.
        this.loadMoreEnabled = enabled;
        if (!enabled) {
            loadMoreView.reset();
        }
        showAskFoot();
    }

    /**
     * true(默认)时滑到最后一项自动加载下一页；false 时不自动加载，人点列表底部的“点击加载更多”才加载。
     */
    public void setAutoLoadMore(boolean auto) {
        this.autoLoadMore = auto;
        // The foot is tappable only in manual mode; switching to auto hides it unless a load is
        // running, whose loading text stays.
        loadMoreView.setClickable(!auto);
        if (auto && !loadingMore) {
            loadMoreView.reset();
        }
        showAskFoot();
    }

    public void setAutoLoadMoreEnabled(boolean auto) {
        setAutoLoadMore(auto);
    }

    public void setAutoLoadMoreEnable(boolean auto) {
        setAutoLoadMore(auto);
    }

    public void setAutoLoadEnabled(boolean auto) {
        setAutoLoadMore(auto);
    }

    public void setLoadEnable(Boolean enabled) {
        setLoadMoreEnabled(enabled.booleanValue());
    }

    /**
     * 没有更多数据时在底部显示“没有更多了”。
     */
    public void setShowNoMoreHint(boolean show) {
        this.showNoMoreHint = show;
    }

    public void setHasMore(boolean hasMore) {
        // Re-evaluates the manual foot; e.g. false hides the tap text and clears the list's bottom
        // margin unless a load is running.
        this.hasMore = hasMore;
        showAskFoot();
    }

    public void setNoMoreData(boolean noMore) {
        setHasMore(!noMore);
    }

    public void loadMoreComplete() {
        // Counts as the first page having loaded; the foot is hidden and, in manual mode, offered
        // again if more data remains.
        autoRefreshed = true;
        loadingMore = false;
        loadMoreView.reset();
        showAskFoot();
    }

    // ---- hint ----

    /**
     * false 时隐藏提示层，露出列表。
     */
    public void setHintEnabled(boolean enabled) {
        // true changes nothing; the layer comes back only with the next show call.
        if (!enabled) {
            hintLayout.hide();
        }
    }
}
