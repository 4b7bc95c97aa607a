/*
 * Works like the RequestHelper-based paged list, but each page comes from an RxJava Observable
 * returned by createObservable, and offsets start at startPage instead of 0. loadNextPage gets the
 * Observable for the current offset, advances the offset and then subscribes. Every emitted list
 * goes through handleData into updateList, and an error rolls the offset back. No loading dialog
 * is shown; only the RefreshHandler indicators and state view are updated.
 */
package com.android.sys.component;

import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.res.AppResources;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SysRxListFragment<T> extends SysFragment {
    public int pageSize = 10;
    /**
     * First offset used by refresh. Example with startPage 1 and pageSize 10: refresh asks for
     * offset 1 and moves to 11, which isFirstPage counts as first, so the reply replaces the list;
     * the next load asks for 11, moves to 21 and appends.
     */
    public int startPage = 0;
    private int pageOffset;
    public RefreshHandler refreshHandler;
    protected RecyclerView recyclerView;

    public SysRxListFragment() {
    }
    public void refresh(){
        resetPageOffset();
        loadNextPage();
    }
    /**
     * Must run before loading, since the observer and updateList use refreshHandler and
     * recyclerView.
     */
    public void initRefreshView(){
        this.refreshHandler = createRefreshHandler();
        refreshHandler.setRefreshing(false);
        refreshHandler.setNoMoreData(false);
        refreshHandler.setRefreshEnabled(isSwipeEnabled());
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setBackgroundColor(ActivityCompat.getColor(getContext(), AppResources.ThemeResources.ngr_windowBackground));
        if (isDividerEnabled()) {
            recyclerView.addItemDecoration(new DividerDecoration(this.getActivity(), LinearLayoutManager.VERTICAL));
        }
    }

    @Override
    public View getLayout() {
        initRefreshView();
        return refreshHandler.getContentView();
    }

    public RefreshHandler createRefreshHandler() {
        return new RefreshHandler(this.getActivity(), RefreshHandler.ContentType.RecylerView);
    }

    /**
     *
     * 重新装载数据
     */
    protected void loadNextPage(){
        // createObservable decides the threading. The offset advances once per subscription (not
        // per emitted item) and before it, so the callbacks see the advanced offset whether the
        // source emits synchronously or not.
        Observable<ArrayList<T>> observable = createObservable(pageOffset);
        increasePageOffset();
        // Each onNext is handled as a whole page, so an Observable that emits several lists has
        // each one replace or append as isFirstPage decides at that moment.
        observable.subscribe(new Observer<ArrayList<T>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }
            @Override
            public void onNext(ArrayList<T> response) {
               handleData(response);
            }
            @Override
            public void onError(Throwable e) {
                // An error on the first page clears the list and triggers onLoadEmpty; the
                // rollback lets the next load retry the same offset.
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                if (isFirstPage()) {
                    updateList(Collections.<T>emptyList(), false);
                }
                decreasePageOffset();
                refreshHandler.getStateView().hide();
            }
            @Override
            public void onComplete() {}
            // Non-first pages are appended; the first page replaces whatever the adapter held.
            public void handleData(ArrayList<T> response){
                refreshHandler.getStateView().hide();
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                updateList(response, !isFirstPage());
            }
        });
    }

    public void resetPageOffset() {
        // Returns to startPage, not 0.
        pageOffset = startPage;
    }

    public void increasePageOffset() {
        pageOffset += pageSize;
    }

    public void decreasePageOffset() {
        pageOffset -= pageSize;
    }

    /**
     * 是否是第一页数据
     */
    public boolean isFirstPage() {
        if (!isPageable()) {
            return true;
        }
        //此页面是可加载并且是第一页的数据
        return pageOffset == startPage+pageSize || pageOffset == startPage;
    }


    /**
     *
     * @param data    要显示的数据
     * @param append  是否是新请求的数据要显示在原来数据后面
     */
    private void updateList(List<T> data, boolean append) {
        // Follows the same steps as the RequestHelper-based list, except that a new adapter keeps
        // what createAdapter put in it when the count already matches.
        if(!isContextEnable()) return;
        if (data == null)
            data = Collections.emptyList();
        if (CollectionUtils.isEmpty(data)) {
            //为空表示已经到达底部
            if(isPageable()){
                refreshHandler.setNoMoreData(true);
            }
        } else {
            refreshHandler.setNoMoreData(false);
        }
        if (adapter != null) {
            if (append) {
                adapter.addDataList(data);
            } else {
                adapter.setDataList(data);
            }
            adapter.notifyDataSetChanged();
        } else {
            adapter = createAdapter(data);
            // setDataList is skipped when createAdapter already holds as many items as data.
            if(adapter.getListDataCount()!=data.size()){
                adapter.setDataList(data);
            }
            if (recyclerView.getAdapter() != adapter) {
                recyclerView.setAdapter(adapter);
            }else{
                adapter.notifyDataSetChanged();
            }
        }

        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }
        // onLoadEmpty runs only for an empty first page; bindHintView runs only for a non-empty
        // first page.
        if (CollectionUtils.isEmpty(data)) {
            if (isFirstPage()) {
                //第一页数据为空
                onLoadEmpty();
            }
        } else if (adapter==null||(adapter != null && !CollectionUtils.isEmpty(adapter.getData()))) {
            // 第一页有数据时绑定提示视图
            if (isFirstPage()) {
                bindHintView(refreshHandler.hintLayout);
            }
        }
    }

    private BaseRecyclerViewAdapter<T> adapter;

    public abstract BaseRecyclerViewAdapter<T> createAdapter(List<T> data);

    /**
     * Called once per load with the offset to fetch, before that offset is advanced.
     */
    protected abstract Observable<ArrayList<T>> createObservable(int pageOffset);


    /**
     * 正常有数据的情况下绑定空视图，空视图绑定机制也在这里
     * @param view 将加载到的hintview框架集合
     */
    public abstract void bindHintView(HintViewFramelayout view);


    /**
     * 是否需要设置默认分割线
     */
    public boolean isDividerEnabled(){
        return true;
    }


    /**
     * 第一页数据为空时回调
     */
    protected void onLoadEmpty(){

    }
    /**
     * No layout resource; getLayout builds the view.
     */
    @Override
    public int getLayoutResource() {
        return 0;
    }


    protected abstract boolean isSwipeEnabled();
    protected abstract boolean isPageable();
}
