/*
 * Lazy-loaded ViewPager page showing a paged list in a DataListView; subclasses supply the request
 * URL, JSON parsing and item view holders. initView forwards the list callbacks to the abstract
 * methods, and initArguments applies page size and order from the fragment arguments. The first
 * time the page becomes visible with no data loaded, it triggers a refresh. resetDataLoadState
 * clears the list state and reloads right away only when asked to and the page is visible.
 */
package com.tortalix.common.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortalix.common.R;
import com.tortalix.common.widget.DataListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 依附于ViewPager的带列表数据功能的懒加载Fragment基类
 */
public abstract class LazyLoadListFragment<T, VH extends RecyclerView.ViewHolder> extends LazyLoadFragment {
    
    /**
     * 一页数据量
     */
    public static final String EXTRA_PAGE_SIZE            = "pageSize";
    /**
     * 是否反序加载分页数据
     */
    public static final String EXTRA_ABNORMAL_PAGE_ORDER  = "abnormalPageOrder";
    
    /**
     * 列表数据加载和绑定视图的View组件
     */
    public DataListView<T, VH> v_data_list;
    
    @Override
    protected int layoutResource() {
        return R.layout.fragment_list;
    }
    
    @Override
    protected void initView(View rootView) {
        // The fragment_list layout must contain a DataListView with this id, since every other
        // method here uses it.
        v_data_list = rootView.findViewById(R.id.v_data_list);
        v_data_list.setCallback(new DataListView.Callback<T, VH>() {
            
            @Override
            public String onGenerateRequestUrl() {
                return LazyLoadListFragment.this.onGenerateRequestUrl();
            }
            
            @Override
            public List<T> onJsonParse(JSONObject json) throws JSONException {
                return LazyLoadListFragment.this.onJsonParse(json);
            }
            
            @Override
            public VH onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return LazyLoadListFragment.this.onCreateItemViewHolder(inflater, parent);
            }
            
            @Override
            public void onBindItemViewHolder(VH holder, T t) {
                LazyLoadListFragment.this.onBindItemViewHolder(holder, t);
            }
        });
        // Runs after the callback is set, so subclass setup in onInitView can already use
        // v_data_list.
        onInitView();
    }
    
    protected void onInitView() {
    }
    
    @Override
    protected void initArguments() {
        Bundle arguments = getArguments();
        // Without arguments, the list gets page size -1 and normal order.
        int pageSize = -1;
        boolean abnormalPageOrder = false;
        if (arguments != null) {
            pageSize = arguments.getInt(EXTRA_PAGE_SIZE, -1);
            abnormalPageOrder = arguments.getBoolean(EXTRA_ABNORMAL_PAGE_ORDER, false);
        }
        // Called even without arguments, so the list always receives load options before its first
        // refresh. initArguments runs after initView, so v_data_list is already set.
        v_data_list.setLoadOptions(pageSize, abnormalPageOrder);
        if (arguments != null) {
            onInitArguments(arguments);
        }
    }
    
    protected void onInitArguments(@NonNull Bundle arguments) {
    }
    
    @Override
    protected void onFragmentVisibleChange(boolean visible) {
        super.onFragmentVisibleChange(visible);
        // Loads only when the page shows and has no data yet, so swiping back to a loaded page
        // does not refresh it.
        if (visible && !v_data_list.hasLoadData()) {
            v_data_list.doRefresh();
        }
    }
    
    /**
     * 设置空列表的提示资源
     */
    public void setEmptyHints(int imgRes, String text) {
        v_data_list.setEmptyHints(imgRes, text);
    }
    
    /**
     * 设置列表加载错误的页面资源
     */
    public void setLoadFailHints(int imgRes) {
        v_data_list.setLoadFailHints(imgRes);
    }
    
    /**
     * 重置列表加载状态
     */
    public void resetDataLoadState(boolean reloadIfVisible) {
        v_data_list.resetDataLoadState();
        // 若当前还在显示，则重新加载数据
        if (reloadIfVisible && isFragmentVisible) {
            v_data_list.doRefresh();
        }
    }
    
    protected abstract String onGenerateRequestUrl();
    
    protected abstract List<T> onJsonParse(JSONObject json) throws JSONException;
    
    protected abstract VH onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent);
    
    protected abstract void onBindItemViewHolder(VH holder, T t);
}
