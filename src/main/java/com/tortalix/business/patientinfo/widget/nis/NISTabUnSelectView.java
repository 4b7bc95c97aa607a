/*
 * A grid of nursing tabs not yet chosen, six per row, each drawn with an add icon. Tapping a tab
 * removes it from this grid and hands it to the TabUnSelectListener. initView inflates the layout
 * and binds an UnSelectTabAdapter over unSelectList, and setUnSelectList refills that same list
 * before refreshing. It reuses the item layout of NISTabSelectView but has no drag, no swipe and
 * no minimum count, so this list may be emptied completely.
 */
package com.tortalix.business.patientinfo.widget.nis;

import android.content.Context;
import android.support.annotation.NonNull;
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
import com.tortalix.common.base.SimpleRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class NISTabUnSelectView extends FrameLayout {

    public NISTabUnSelectView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public NISTabUnSelectView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NISTabUnSelectView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private TextView moreText;

    public UnSelectTabAdapter unSelectAdapter;
    /**
     * The list instance handed to the adapter. Its contents are changed in place by clicks and by
     * setUnSelectList, but the field itself is never reassigned here.
     */
    public List<NursingTabItem> unSelectList = new ArrayList<>();

    TabUnSelectListener tabUnSelectListener;

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.patientinfo_layout_nis_un_select_list,this,true);

        moreText = (TextView)findViewById(R.id.tv_more);

        RecyclerView rvUnSelect = (RecyclerView)findViewById(R.id.rv_un_select);
        rvUnSelect.setLayoutManager(new GridLayoutManager(context,6));
        unSelectAdapter = new UnSelectTabAdapter(context,unSelectList);
        rvUnSelect.setAdapter(unSelectAdapter);

    }

    public final class UnSelectTabAdapter extends SimpleRecyclerViewAdapter{

        UnSelectTabAdapter(Context context, List<NursingTabItem> list) {
            super(context,list);
        }

        @Override
        protected final RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
            return new UnSelectTabViewHolder(layoutInflater.inflate(R.layout.patientinfo_layout_tabitem_nis_select_tab,parent,false));
        }

        @Override
        protected final void onBindViewHolderData(@NonNull RecyclerView.ViewHolder viewHolder, final Object obj, int position) {
            UnSelectTabViewHolder tabViewHolder = (UnSelectTabViewHolder) viewHolder;
            final NursingTabItem item = (NursingTabItem) obj;

            tabViewHolder.tabName.setText(item.getValue());
            // Every tab in this list gets the add icon, marking a tap as moving the tab to the
            // chosen side.
            tabViewHolder.statusIcon.setImageResource(R.drawable.patientinfo_ic_add_blue_16dp);

            tabViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Removal is by object, so the position captured at bind time is not used.
                    // This keeps the click correct even after earlier rows have shifted.
                    unSelectList.remove(item);
                    // Refreshes the whole grid before handing the item to the listener. The
                    // listener is called without a null check, so setUnSelectTabChangeListener
                    // must be called before any tap.
                    unSelectAdapter.notifyDataSetChanged();
                    //通知需要增加到已选择列表
                    tabUnSelectListener.onTabUnSelected(item);
                }
            });
        }

        final class UnSelectTabViewHolder extends RecyclerView.ViewHolder{

            private FrameLayout container;

            private TextView tabName;

            private ImageView statusIcon;

            private UnSelectTabViewHolder(@NonNull View itemView) {
                super(itemView);
                container = (FrameLayout)itemView.findViewById(R.id.fl_parent);
                tabName = (TextView)itemView.findViewById(R.id.tv_tabName);
                statusIcon = (ImageView) itemView.findViewById(R.id.iv_tab_status);
            }
        }
    }

    public List<NursingTabItem> getUnSelectList() {
        return unSelectList;
    }

    /**
     * Clears and refills the existing list rather than replacing it, so the adapter's list
     * instance stays current. The duplicate semicolon is harmless. A null argument makes addAll
     * throw.
     */
    public void setUnSelectList(List<NursingTabItem> unSelectList) {
        this.unSelectList.clear();;
        this.unSelectList.addAll(unSelectList);
        this.unSelectAdapter.notifyDataSetChanged();
    }

    public void setUnSelectTabChangeListener(TabUnSelectListener tabUnSelectListener) {
        this.tabUnSelectListener = tabUnSelectListener;
    }

    public interface TabUnSelectListener{

        public void onTabUnSelected(NursingTabItem tabItem);
    }


}
