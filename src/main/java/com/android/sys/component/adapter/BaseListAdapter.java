/*
 * Backs a ListView, including PinnedSectionListView, from a list of items and row layout ids.
 * getView inflates layouts[getItemViewType(position)] when it gets no recycled row. It then calls
 * bindView, whose default passes down a chain of fill hooks to the four-argument getView, which
 * returns null; overriding any one hook ends the chain there. The ids a hook returns share one
 * click handler that reports to the child listeners, while the whole row reports to
 * OnItemClickListener. The data setters neither copy nor notify.
 */
package com.android.sys.component.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysBaseAdapter;
import com.android.sys.component.list.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 通用适配器：按布局 id 建行(多布局时 getItemViewType 返回布局下标)，bindView 填充一行
 * 并返回行内可点击的子 view id。整行点击回调 OnItemClickListener；子 view 点击回调子项监听。
 * 子类只需覆盖一个填充方法：bindView、bindItemView、getItemView、convert、bindItem 或四参数的 getView。
 */
public abstract class BaseListAdapter<T> extends SysBaseAdapter<T> implements PinnedSectionListView.PinnedSectionListAdapter {

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T item);
    }

    public interface OnItemChildClickListener<T> {
        void onItemChildClick(View view, int position, T item);
    }

    public interface OnViewClickListener<T> {
        void onViewClick(View view, int position, T item);
    }

    /**
     * dataList is not null after construction or after setDataList, because a null argument
     * becomes an empty ArrayList.
     */
    protected List<T> dataList;
    /**
     * Holds the row layout ids; the view type of every position must be an index into this array.
     */
    protected int[] layouts;
    /**
     * context and inflater are set only by the constructors that take a Context; getView uses
     * neither of them.
     */
    protected Context context;
    protected LayoutInflater inflater;
    private OnItemClickListener<T> onItemClickListener;
    private OnItemChildClickListener<T> onItemChildClickListener;
    private OnViewClickListener<T> onViewClickListener;

    public BaseListAdapter() {
        this(new ArrayList<T>());
    }

    /**
     * With no layouts passed, varargs supplies an empty array, so layouts is empty but not null.
     */
    public BaseListAdapter(List<T> dataList, int... layouts) {
        this.dataList = dataList == null ? new ArrayList<T>() : dataList;
        this.layouts = layouts;
    }

    public BaseListAdapter(Context context, List<T> dataList) {
        this(dataList);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public BaseListAdapter(Context context, int... layouts) {
        this(new ArrayList<T>(), layouts);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    // ---- fill hooks: each default hands over to the next ----

    public ArrayList<Integer> bindView(int position, View convertView, ViewGroup parent, int viewType) {
        // Example: a subclass that overrides only convert gets the path bindView, bindItemView,
        // getItemView, convert; bindItem and the four-argument getView are never reached.
        return bindItemView(position, convertView, parent, viewType);
    }

    public ArrayList<Integer> bindItemView(int position, View convertView, ViewGroup parent, int viewType) {
        return getItemView(position, convertView, parent, viewType);
    }

    public ArrayList<Integer> getItemView(int position, View convertView, ViewGroup parent, int viewType) {
        return convert(position, convertView, parent, viewType);
    }

    public ArrayList<Integer> convert(int position, View convertView, ViewGroup parent, int viewType) {
        return bindItem(position, convertView, parent, viewType);
    }

    public ArrayList<Integer> bindItem(int position, View convertView, ViewGroup parent, int viewType) {
        return getView(position, convertView, parent, viewType);
    }

    public ArrayList<Integer> getView(int position, View convertView, ViewGroup parent, int viewType) {
        // Returning null means no child view gets a click handler, so only the row listener, if
        // set, applies.
        return null;
    }

    // ---- data ----

    public List<T> getData() {
        return dataList;
    }

    /**
     * Stores the caller's list itself, so outside changes to it reach the adapter; nothing is
     * notified here.
     */
    public void setDataList(List<T> list) {
        this.dataList = list == null ? new ArrayList<T>() : list;
    }

    public void addDataList(List<T> list) {
        if (list != null) {
            // Appends in place to the current list, which after setDataList is the caller's own
            // list; a null argument is ignored.
            dataList.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when the item moves.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Null or empty layouts still count as one type, since ListView needs at least one view
        // type.
        return layouts == null || layouts.length == 0 ? 1 : layouts.length;
    }

    public boolean isItemEnabled(int position) {
        return true;
    }

    /**
     * 该位置是空数据的提示行(子类按自己的数据判断)。
     */
    public boolean isEmptyViewType(int position) {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return isItemEnabled(position);
    }

    /**
     * 分组标题行的类型返回 true，PinnedSectionListView 会把它固定在顶部。
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return false;
    }

    /**
     * 该位置固定在顶部，默认按 isItemViewTypePinned 判断其类型。
     */
    public boolean isPinned(int position) {
        // Reads getItemViewType, so a subclass that pins section rows must give them a view type
        // of their own.
        return isItemViewTypePinned(getItemViewType(position));
    }

    public boolean isHeaderViewType(int viewType) {
        return false;
    }

    /**
     * 该位置是标题行。
     */
    public boolean isHeader(int position) {
        return isHeaderViewType(getItemViewType(position));
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener<T> listener) {
        this.onItemChildClickListener = listener;
    }

    public void setOnViewClickListener(OnViewClickListener<T> listener) {
        this.onViewClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (convertView == null) {
            // Inflates from the parent's context rather than the inflater field, so adapters built
            // without a Context also work; layouts[type] must exist.
            convertView = LayoutInflater.from(parent.getContext()).inflate(layouts[type], parent, false);
        }
        // position and item are captured by the handlers below; each bind of a recycled row sets
        // new handlers holding its own values.
        final T item = getItem(position);
        ArrayList<Integer> ids = bindView(position, convertView, parent, type);
        // The row listener is attached only if one is set at bind time, so a listener set later
        // takes effect on the next bind.
        if (onItemClickListener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v, position, item);
                }
            });
        }
        if (ids != null) {
            // One handler serves every returned id and reads the listener fields at click time, so
            // it calls whichever listeners exist when the click happens, in this order.
            View.OnClickListener childClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemChildClickListener != null) {
                        onItemChildClickListener.onItemChildClick(v, position, item);
                    }
                    if (onItemViewClickListener != null) {
                        onItemViewClickListener.onItemViewClick(v, position, item);
                    }
                    if (onViewClickListener != null) {
                        onViewClickListener.onViewClick(v, position, item);
                    }
                    // without a child listener the returned views' clicks are the row's, with the view clicked
                    if (onItemChildClickListener == null && onItemViewClickListener == null && onViewClickListener == null
                            && onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position, item);
                    }
                }
            };
            for (Integer id : ids) {
                // Ids that are not found in this row are skipped.
                View child = convertView.findViewById(id);
                if (child != null) {
                    child.setOnClickListener(childClick);
                }
            }
        }
        return convertView;
    }
}
