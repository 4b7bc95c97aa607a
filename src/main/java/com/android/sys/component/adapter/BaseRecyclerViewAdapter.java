/*
 * Drives a RecyclerView from a data list, with optional header views before the data and footer
 * views after it. View types encode the row kind: 100000+i for header i, 200000+j for footer j,
 * and otherwise the layout index from getMultiDataViewType, which onCreateViewHolder uses to
 * inflate from mLayouts. onBindViewHolder fills only data rows, through bindDataToView, and wires
 * their clicks. setDataList, addDataList and clearDateList do not notify the RecyclerView, while
 * header and footer changes call notifyDataSetChanged.
 */
package com.android.sys.component.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.support.v4.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 通用适配器：按布局 id 建行，bindDataToView 填充一行并返回行内可点击的 view id；
 * 整行与这些 view 的点击都回调 OnItemClickListener(位置为适配器中的位置，含头部)。
 * 可加头部与尾部视图；多布局时 getMultiDataViewType 返回布局列表中的下标。
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewAdapter.VH> {

    /**
     * These are the header and footer type bases; a data layout index of 100000 or more would be
     * taken for a header or footer.
     */
    private static final int TYPE_HEADER = 100000;
    private static final int TYPE_FOOTER = 200000;

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T data);
    }

    public interface OnItemLongClickListener<T> {
        void onLongClick(View view, int position, T data);
    }

    /**
     * Caches child lookups by id in a SparseArray, so repeated binds of the same holder skip
     * findViewById.
     */
    public static class VH extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<View>();

        public VH(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            // A null result is stored but reads back as null, so a missing id is searched again on
            // each call.
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }

        public <V extends View> V findView(int id) {
            return getView(id);
        }

        public <V extends View> V findViewById(int id) {
            return getView(id);
        }

        public void setText(int id, CharSequence text) {
            ((TextView) getView(id)).setText(text);
        }

        public void setImageResource(int id, int resId) {
            ((ImageView) getView(id)).setImageResource(resId);
        }

        public void setVisibility(int id, int visibility) {
            getView(id).setVisibility(visibility);
        }

        /**
         * 用 Glide 把 url 的图加载进 ImageView，加载前和失败时显示 placeholder。
         */
        public void setImageUrl(int id, String url, int placeholder) {
            Glide.with(itemView.getContext()).load(url).placeholder(placeholder).error(placeholder).into((ImageView) getView(id));
        }

        public void setTextColor(int color, int[] ids) {
            for (int id : ids) {
                ((TextView) getView(id)).setTextColor(color);
            }
        }

        /**
         * 各段文字按各自颜色拼成一行。
         */
        public void setColoredText(int id, Pair<String, Integer>[] parts) {
            // Example: the parts ("Total ", grey) and ("12", red) give "Total 12", with grey on
            // [0,6) and red on [6,8).
            SpannableStringBuilder builder = new SpannableStringBuilder();
            for (Pair<String, Integer> part : parts) {
                String text = part.first == null ? "" : part.first;
                int start = builder.length();
                builder.append(text);
                builder.setSpan(new ForegroundColorSpan(part.second), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            setText(id, builder);
        }
    }

    protected List<T> dataList;
    /**
     * Holds the row layout ids; a data row's view type is an index into this list.
     */
    protected List<Integer> mLayouts = new ArrayList<Integer>();
    /**
     * Header and footer views are used as rows themselves, in the order they were added; they are
     * not inflated.
     */
    private final List<View> headers = new ArrayList<View>();
    private final List<View> footers = new ArrayList<View>();
    private OnItemClickListener<T> onItemClickListener;
    private OnItemLongClickListener<T> onItemLongClickListener;

    public BaseRecyclerViewAdapter(List<T> dataList) {
        // A null list becomes a new empty ArrayList, so dataList is not null after construction.
        this.dataList = dataList == null ? new ArrayList<T>() : dataList;
    }

    public BaseRecyclerViewAdapter(List<T> dataList, int... layoutIds) {
        this(dataList);
        for (int id : layoutIds) {
            mLayouts.add(id);
        }
    }

    public BaseRecyclerViewAdapter(List<T> dataList, List<Integer> layoutIds) {
        this(dataList);
        mLayouts.addAll(layoutIds);
    }

    /**
     * 设置行布局(多布局时按 getMultiDataViewType 的下标取用)。
     */
    public void setItemLayouts(int... layoutIds) {
        // Clears first, so the indexes restart at 0 with the first id given.
        mLayouts.clear();
        for (int id : layoutIds) {
            mLayouts.add(id);
        }
    }

    /**
     * 填充一行，返回需要响应点击的子 view id，可为 null。
     */
    public abstract ArrayList<Integer> bindDataToView(VH holder, int position, T item);

    /**
     * 多布局时返回该项所用布局在布局列表中的下标。
     */
    public int getMultiDataViewType(int position, T item) {
        // The default of 0 makes every data row use mLayouts.get(0).
        return 0;
    }

    public List<T> getData() {
        return dataList;
    }

    public T getItem(int position) {
        // position here is a data index, with headers not counted.
        return dataList.get(position);
    }

    public T getDataItem(int position) {
        return getItem(position);
    }

    /**
     * 行布局的种数。
     */
    public int getDataViewTypeCount() {
        return mLayouts.size();
    }

    public void setDataList(List<T> list) {
        this.dataList = list == null ? new ArrayList<T>() : list;
    }

    /**
     * 追加到当前数据之后(当前数据不可修改时先复制一份)。
     */
    public void addDataList(List<? extends T> list) {
        if (list == null) {
            return;
        }
        try {
            // addAll throws UnsupportedOperationException on fixed-size or read-only lists such as
            // Arrays.asList; the copy then replaces dataList, so the caller's list is no longer
            // the one shown. Nothing is notified here.
            dataList.addAll(list);
        } catch (UnsupportedOperationException e) {
            List<T> copy = new ArrayList<T>(dataList);
            copy.addAll(list);
            dataList = copy;
        }
    }

    public void clearDateList() {
        setDataList(null);
    }

    /**
     * 删除第 position 行(适配器中的位置，含头部，与点击回调的位置相同)并以动画移除该行。
     */
    public void removeItemWithAnimAndNotifyChanged(int position) {
        // Example: with one header, four items and no footers, position 2 removes data index 1, so
        // the count drops to 4 and rows 2 to 3 are rebound; their click handlers then hold fresh
        // positions.
        dataList.remove(position - headers.size());
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    /**
     * 第 position 项已不是 item(列表在此期间变过)。
     */
    public boolean isPositionChanged(int position, T item) {
        // position is a data index, and the check is by reference, so an equal but distinct object
        // counts as changed; out-of-range positions also count as changed.
        return position < 0 || position >= dataList.size() || dataList.get(position) != item;
    }

    public int getListDataCount() {
        return dataList.size();
    }

    public void addHeader(View view) {
        // a view is one header row however often it is added
        if (!headers.contains(view)) {
            headers.add(view);
        }
        notifyDataSetChanged();
    }

    public void removeHeader(View view) {
        headers.remove(view);
        notifyDataSetChanged();
    }

    public boolean hasHeader(View view) {
        return headers.contains(view);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public void addFooter(View view) {
        footers.add(view);
        notifyDataSetChanged();
    }

    public int getFooterCount() {
        return footers.size();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> listener) {
        this.onItemLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: 2 headers, 3 items and 1 footer give 6 rows.
        return headers.size() + dataList.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 2 headers and 3 items, positions 0 and 1 give 100000 and 100001, positions
        // 2 to 4 give each item's layout index, and position 5 gives 200000.
        if (position < headers.size()) {
            return TYPE_HEADER + position;
        }
        int index = position - headers.size();
        if (index >= dataList.size()) {
            return TYPE_FOOTER + index - dataList.size();
        }
        return getMultiDataViewType(index, dataList.get(index));
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer check comes first because footer types are also at least TYPE_HEADER.
        if (viewType >= TYPE_FOOTER) {
            // The stored view itself becomes the row, so detach first removes it from any earlier
            // parent.
            return new VH(detach(footers.get(viewType - TYPE_FOOTER)));
        }
        if (viewType >= TYPE_HEADER) {
            return new VH(detach(headers.get(viewType - TYPE_HEADER)));
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayouts.get(viewType), parent, false);
        return new VH(view);
    }

    private static View detach(View view) {
        // Android throws when a view that already has a parent is added elsewhere, which can
        // happen when a header or footer view is handed to a new holder.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        final int index = position - headers.size();
        // Header and footer rows carry no data, so they are neither bound nor given click
        // listeners.
        if (index < 0 || index >= dataList.size()) {
            return;
        }
        final T item = dataList.get(index);
        // the row's position in the adapter, headers counted
        final int adapterPosition = position;
        // bindDataToView gets the adapter position with headers counted, while getItem and
        // isPositionChanged take data indexes, so subtract getHeaderCount() before using it as
        // one.
        ArrayList<Integer> clickIds = bindDataToView(holder, position, item);
        // Listeners are set again on each bind because holders are recycled; each captures this
        // bind's position and item, and reads onItemClickListener at click time, so a listener set
        // later still works.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, adapterPosition, item);
                }
            }
        };
        holder.itemView.setOnClickListener(click);
        if (clickIds != null) {
            for (Integer id : clickIds) {
                View child = holder.getView(id);
                // An id that names the row itself finds itemView, which already has this listener.
                if (child != null && child != holder.itemView) {
                    child.setOnClickListener(click);
                }
            }
        }
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false without a listener leaves the long press unconsumed; the
                // callback gets the data index, not the adapter position that the click gets.
                if (onItemLongClickListener == null) {
                    return false;
                }
                onItemLongClickListener.onLongClick(v, index, item);
                return true;
            }
        });
    }
}
