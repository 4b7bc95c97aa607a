/*
 * Activity base for a single list screen with a title bar and a DataListView; subclasses provide
 * the request URL, JSON parsing and item view holders. initView finds both views, routes the list
 * callbacks to the abstract methods and then calls onInitView. initData is left to subclasses, and
 * BaseActivity calls it after initView.
 */
package com.tortalix.common.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tortalix.common.R;
import com.tortalix.common.widget.DataListView;
import com.tortalix.common.widget.TitleBar;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个普通列表数据应用的Activity基类
 */
public abstract class ListActivity<T, VH extends RecyclerView.ViewHolder> extends BaseActivity {
    
    /**
     * 标题栏
     */
    protected TitleBar v_title_bar;
    /**
     * 数据列表
     */
    protected DataListView<T, VH> v_data_list;
    
    @Override
    protected int layoutResource() {
        // activity_list must provide v_title_bar and v_data_list, both looked up in initView.
        return R.layout.activity_list;
    }
    
    @Override
    protected void initView() {
        v_title_bar = findViewById(R.id.v_title_bar);
        v_data_list = findViewById(R.id.v_data_list);
        v_data_list.setCallback(new DataListView.Callback<T, VH>() {
            
            @Override
            public String onGenerateRequestUrl() {
                return ListActivity.this.onGenerateRequestUrl();
            }
            
            @Override
            public List<T> onJsonParse(JSONObject json) throws JSONException {
                return ListActivity.this.onJsonParse(json);
            }
            
            @Override
            public VH onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return ListActivity.this.onCreateItemViewHolder(inflater, parent);
            }
            
            @Override
            public void onBindItemViewHolder(VH holder, T t) {
                ListActivity.this.onBindItemViewHolder(holder, t);
            }
        });
        // This hook runs after the callback is attached and before BaseActivity calls initData, so
        // it can set hints or load options first.
        onInitView();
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
     * 设置列表数据的加载选项
     *
     * @param pageSize          一页数据量
     * @param abnormalPageOrder 是否反序加载数据
     */
    public void setLoadOptions(int pageSize, boolean abnormalPageOrder) {
        // Unlike LazyLoadListFragment, nothing here reads page size or order from the Intent.
        // Subclasses pass them through this method.
        v_data_list.setLoadOptions(pageSize, abnormalPageOrder);
    }
    
    protected void onInitView() {
    }
    
    protected abstract String onGenerateRequestUrl();
    
    protected abstract List<T> onJsonParse(JSONObject json) throws JSONException;
    
    protected abstract VH onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent);
    
    protected abstract void onBindItemViewHolder(VH holder, T t);
}
