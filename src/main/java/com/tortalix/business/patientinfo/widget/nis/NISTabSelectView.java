/*
 * An editable grid of chosen nursing tabs, six per row, that can be reordered by drag and shrunk
 * by swipe or click. initView inflates the layout, binds a SelectTabAdapter over selectList, and
 * attaches a CustomItemTouchHelper whose callbacks edit selectList in place and then notify the
 * adapter. Both removal paths keep at least one tab, showing a toast through the host
 * ProgressIndicator instead. Both pass the removed item to the TabSelectListener2 given to
 * setSelectTabChange. setSelectList replaces the contents without replacing the list object.
 */
package com.tortalix.business.patientinfo.widget.nis;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.NursingTabItem;
import com.tortalix.business.patientinfo.widget.nis.drag.CustomItemTouchHelper;
import com.tortalix.business.patientinfo.widget.nis.drag.TabItemActionListener;
import com.tortalix.common.base.ProgressIndicator;
import com.tortalix.common.base.SimpleRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NISTabSelectView extends FrameLayout {

    public NISTabSelectView(Context context) {
        super(context);
        initView(context);
    }

    public NISTabSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NISTabSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public SelectTabAdapter tabAdapter;

    public List<NursingTabItem> selectList = new ArrayList<>();

    TabSelectListener2 selectTabChangeListener;

    ProgressIndicator progressIndicator;

    private void initView(final Context context){
        LayoutInflater.from(context).inflate(R.layout.patientinfo_layout_nis_select_list,this,true);

        // The hosting Context must implement ProgressIndicator, or this cast throws
        // ClassCastException while the view is being constructed.
        progressIndicator = (ProgressIndicator)getContext();

        RecyclerView rvSelect = (RecyclerView)findViewById(R.id.rv_select);
        rvSelect.setLayoutManager(new GridLayoutManager(context,6));

        tabAdapter = new SelectTabAdapter(context,selectList);
        rvSelect.setAdapter(tabAdapter);
        rvSelect.setItemAnimator(new DefaultItemAnimator());

        //支持drag
        new CustomItemTouchHelper(new TabItemActionListener() {
            @Override
            public final boolean onItemMove(RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {

                if(selectList == null){
                    return false;
                }

                //交换
                Collections.swap(selectList,from.getAdapterPosition(),to.getAdapterPosition());
                tabAdapter.notifyItemMoved(from.getAdapterPosition(),to.getAdapterPosition());
                return true;
            }

            @Override
            public final void onItemSwiped(RecyclerView.ViewHolder viewHolder) {

                if(tabAdapter == null){
                    return;
                }

                int position = viewHolder.getAdapterPosition();
                // Refuses to remove the last tab. With one item left, a toast is shown and the row
                // at that position is rebound so it stays in the list. For example, a swipe with
                // size 1 leaves size 1, while a swipe with size 3 drops it to 2.
                if (selectList.size() <= 1) {
                    progressIndicator.showShortToast(NISTabSelectView.this.getContext().getResources().getString(R.string.patientinfo_tab_select_tip));
                    tabAdapter.notifyItemChanged(position);
                    return;
                }

                //移除
                NursingTabItem removed = selectList.remove(position);
                tabAdapter.notifyItemRemoved(position);
                //通知需要增加到未选择列表
                selectTabChangeListener.onTabSelected(removed);
            }
        }).attachToRecyclerView(rvSelect);
    }

    public void setSelectTabChange(TabSelectListener2 selectTabChangeListener) {
        this.selectTabChangeListener = selectTabChangeListener;
    }

    public final class SelectTabAdapter extends SimpleRecyclerViewAdapter{

        SelectTabAdapter(Context context, List<NursingTabItem> list) {
            super(context,list);
        }

        @Override
        protected final RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
            return new SelectTabViewHolder(layoutInflater.inflate(R.layout.patientinfo_layout_tabitem_nis_select_tab,parent,false));
        }

        @Override
        protected final void onBindViewHolderData(@NonNull RecyclerView.ViewHolder viewHolder, final Object obj, int position) {
            SelectTabViewHolder tabViewHolder = (SelectTabViewHolder)viewHolder;
            final NursingTabItem item = (NursingTabItem) obj;

            tabViewHolder.tabName.setText(item.getValue());

            // Every tab in this list gets the delete icon, marking a tap as removal.
            tabViewHolder.statusIcon.setImageResource(R.drawable.patientinfo_ic_delete_gray_16dp);

            tabViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {

                    // Applies the same one-tab minimum as the swipe path. Here removal is by
                    // object rather than by position, and the whole grid is refreshed because the
                    // positions after the removed item shift.
                    if (selectList.size() <= 1) {
                        progressIndicator.showShortToast(NISTabSelectView.this.getContext().getResources().getString(R.string.patientinfo_tab_select_tip));
                    } else {
                        selectList.remove(item);
                        tabAdapter.notifyDataSetChanged();
                        //通知需要增加到未选择列表
                        selectTabChangeListener.onTabSelected(item);
                    }
                }
            });
        }

        final class SelectTabViewHolder extends RecyclerView.ViewHolder{

            private FrameLayout container;

            private TextView tabName;

            private ImageView statusIcon;

            private SelectTabViewHolder(@NonNull View itemView) {
                super(itemView);
                container = (FrameLayout)itemView.findViewById(R.id.fl_parent);
                tabName = (TextView)itemView.findViewById(R.id.tv_tabName);
                statusIcon = (ImageView) itemView.findViewById(R.id.iv_tab_status);
            }
        }
    }

    public interface TabSelectListener2{
        public void onTabSelected(NursingTabItem item);
    }

    public List<NursingTabItem> getSelectList() {
        return selectList;
    }

    /**
     * Copies the given items into the existing list instead of assigning the field, so the list
     * instance passed to the adapter in initView stays the one being edited. A null argument makes
     * addAll throw.
     */
    public void setSelectList(List<NursingTabItem> selectList) {
        this.selectList.clear();
        this.selectList.addAll(selectList);
        this.tabAdapter.notifyDataSetChanged();
    }
}
