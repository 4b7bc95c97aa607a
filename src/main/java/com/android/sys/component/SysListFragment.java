/*
 * Base fragment for a paged RecyclerView list fed by RequestHelper. getLayout builds a
 * RefreshHandler whose pull-to-refresh and load-more listeners call refresh and loadNextPage. Each
 * load shows the loading dialog, sends the subclass request for the current offset and then
 * advances the offset by pageSize. The success callback turns the response into items with
 * parseList2 and replaces or appends them in the adapter; the failure callback rolls the offset
 * back. pageOffset is the state shared by loading, isFirstPage and both callbacks.
 */
package com.android.sys.component;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.http.request.BaseRequest;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 这个类里面有 RequestHelper 的回调。
 */
public abstract class SysListFragment<T> extends SysFragment {
    /**
     * Set this before the first load, since isFirstPage compares pageOffset against it.
     */
    public int pageSize = 10;
    private int pageOffset;
    public RefreshHandler refreshHandler;
    protected RecyclerView recyclerView;


    public SysListFragment() {
    }
    /**
     * Restarts from offset 0, so the next success replaces the list instead of appending.
     */
    public void refresh(){
        resetPageOffset();
        loadNextPage();
    }
    /**
     * Must run before any load: both callbacks and updateList use refreshHandler and recyclerView,
     * which are only set here.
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
    public void stopLoading(){
        this.refreshHandler.getStateView().hideLoading();
    }

    /**
     * The list view is built in code through initRefreshView rather than inflated from a layout
     * resource.
     */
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
    public void loadNextPage() {
        // The dialog appears only if this fragment's activity is the current one; both callbacks
        // dismiss it.
        LoadingDialog.show(getActivity());
        requestData(createRequest(pageOffset));
    }

    public void resetPageOffset() {
        pageOffset = 0;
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
        // Worked example with pageSize 10: refresh sets 0, and requestData sends offset 0 and
        // moves to 10, so the success callback sees 10 and replaces the list. The next load sends
        // 10 and moves to 20, which is not first, so it appends. 0 also counts as first, which
        // covers a callback that runs before requestData has advanced the offset. A list that is
        // not pageable always replaces.
        if (!isPageable()) {
            return true;
        }
        //此页面是可加载并且是第一页的数据
        return pageOffset == pageSize || pageOffset == 0;
    }


    /**
     *
     * @param data    要显示的数据
     * @param append  是否是新请求的数据要显示在原来数据后面
     */
    private void updateList(List<T> data, boolean append) {
        if(!isContextEnable()) return;
        if (data == null)
            data = Collections.emptyList();
        // An empty page on a pageable list sets the no-more-data flag; any non-empty page clears
        // it again.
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
            // The first result creates the adapter; later results reuse it, replacing on the first
            // page and appending otherwise.
            adapter = createAdapter(data);
            adapter.setDataList(data);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        // Re-attaches the adapter if the RecyclerView was given a different one.
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }
        // onLoadEmpty fires only for an empty first page, including a failed first load;
        // bindHintView fires only for a non-empty first page once the adapter holds data.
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

    /**
     * 从服务器查找数据
     *
     * @param request
     */
    public void requestData(BaseRequest request) {
        // A null from createRequest ends the load: the dialog is dismissed and the offset is left
        // unchanged.
        if (request == null) {
            LoadingDialog.dismiss();
            return;
        }
        // Caching is on by default; override isCacheEnabled to return false to go through
        // RequestHelper.request instead.
        if(isCacheEnabled()) {
            RequestHelper.requestWithCache(request, successCallback, failureCallback);
        }else{
            RequestHelper.request(request, successCallback, failureCallback);
        }
        // Advanced after the request is issued; isFirstPage in the callbacks relies on seeing this
        // new value.
        increasePageOffset();
    }

    public BaseRecyclerViewAdapter<T> getAdapter() {
        return adapter;
    }

    public abstract BaseRecyclerViewAdapter<T> createAdapter(List<T> data);

    protected abstract BaseRequest createRequest(int pageOffset);

    public abstract List<T> parseList2(Object response);

    /**
     * 正常有数据的情况下绑定空视图，空视图绑定机制也在这里
     * @param view 将加载到的hintview框架集合
     */
    public abstract void bindHintView(HintViewFramelayout view);

    public boolean isCacheEnabled(){
        return true;
    }

    /**
     * 是否需要设置默认分割线
     */
    public boolean isDividerEnabled(){
        return true;
    }

    /**
     * Hides the dialog and both refresh indicators, then shows the parsed page; append is false on
     * the first page so a refresh replaces the old rows.
     */
    RequestHelper.ObjectSuccessCallback successCallback = new RequestHelper.ObjectSuccessCallback() {
        @Override
        public void onSuccess(Serializable response) {
            LoadingDialog.dismiss();
            refreshHandler.getStateView().hide();
            refreshHandler.refreshComplete();
            refreshHandler.loadMoreComplete();
            updateList(parseList2(response), !isFirstPage());
        }
    };
    /**
     * A failed first page clears the list and so triggers onLoadEmpty; rolling the offset back
     * lets the next load-more retry the same page.
     */
    RequestHelper.ObjectFailCallback failureCallback = new RequestHelper.ObjectFailCallback() {
        @Override
        public void onFail(int errorCode, String errorMsg) {
            LoadingDialog.dismiss();
            refreshHandler.refreshComplete();
            refreshHandler.loadMoreComplete();
            if (isFirstPage()) {
                updateList(Collections.<T>emptyList(), false);
            }
            decreasePageOffset();
            refreshHandler.getStateView().hide();
        }
    };


    /**
     * 第一页数据为空时回调
     */
    protected void onLoadEmpty(){

    }
    /**
     * No layout resource; getLayout supplies the view.
     */
    @Override
    public int getLayoutResource() {
        return 0;
    }
    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }
    protected abstract boolean isSwipeEnabled();
    protected abstract boolean isPageable();
}
