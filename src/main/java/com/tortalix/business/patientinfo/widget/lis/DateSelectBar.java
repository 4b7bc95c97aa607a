/*
 * A horizontal RecyclerView that lists LISDate entries as short time labels and keeps one row
 * highlighted through selectedIndex. Construction sets up a horizontal LinearLayoutManager and a
 * DateListAdapter over the dates list. A click on a different row moves selectedIndex, rebinds
 * every row so only the new one is drawn selected, and then reports the date through
 * notifyDateSelected to the listener given to setDateSelectListener. Callers fill dates, refresh
 * dateAdapter, and may call notifyDateSelected themselves to report the current choice.
 */
package com.tortalix.business.patientinfo.widget.lis;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.LISDate;
import com.tortalix.common.base.SimpleRecyclerViewAdapter;
import com.tortalix.lib.common.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class DateSelectBar extends RecyclerView{

    public DateSelectBar(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public DateSelectBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DateSelectBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Backing rows for the adapter. Callers edit this list and then refresh dateAdapter, because
     * nothing here watches it for changes.
     */
    public List<LISDate> dates = new ArrayList<>();

    /**
     * Starts at 0, so the first row is drawn selected until a click changes it. notifyDateSelected
     * ignores values outside 0..size-1.
     */
    public int selectedIndex;

    public DateListAdapter dateAdapter;

    private DateSelectListener mDateSelectListener;


    private void initView(Context context) {
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        dateAdapter = new DateListAdapter(context,dates);
        setAdapter(dateAdapter);
    }

    //通知选择变化
    public final void notifyDateSelected(){
        // Only a valid index reaches the listener. With an empty list, size()-1 is -1, so nothing
        // is reported, and no listener means nothing is reported either.
        if(selectedIndex>=0 && selectedIndex <= dates.size()-1){
            if(mDateSelectListener!=null){
                mDateSelectListener.onDateSelected(dates.get(selectedIndex));
            }
        }
    }

    public final class DateListAdapter extends SimpleRecyclerViewAdapter {

        DateListAdapter(Context context,List<LISDate> dataList) {
            super(context,dataList);
        }

        @Override
        protected final RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
            return new DateViewHolder(LayoutInflater.from(DateSelectBar.this.getContext()).inflate(R.layout.patientinfo_rvitem_lis_date,parent,false));
        }

        @Override
        protected final void onBindViewHolderData(@NonNull RecyclerView.ViewHolder viewHolder, Object obj, int position) {
            final DateViewHolder dateViewHolder = (DateViewHolder)viewHolder;
            LISDate date = (LISDate) obj;
            // Parses the stored string with the first pattern and prints it with the second, so
            // the year is dropped from the label.
            dateViewHolder.dateText.setText(DateUtil.dateReformat(date.getDate(),"yyyy-MM-dd HH:mm","MM-dd HH:mm"));

            // The row whose position equals selectedIndex gets the selected state, which its
            // background or text colour can react to.
            dateViewHolder.dateText.setSelected(selectedIndex == position);

            dateViewHolder.dateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Clicks on the row that is already selected are ignored, so the listener
                    // hears only real changes.
                    if (selectedIndex != dateViewHolder.getAdapterPosition()) {
                        selectedIndex = dateViewHolder.getAdapterPosition();

                        // A full refresh is needed because both the previously selected row and
                        // the new one must rebind their selected state.
                        DateListAdapter.this.notifyDataSetChanged();
                        notifyDateSelected();
                    }
                }
            });

        }

        final class DateViewHolder extends RecyclerView.ViewHolder {
            private TextView dateText;

            DateViewHolder(@NonNull View itemView) {
                super(itemView);
                dateText = (TextView) itemView.findViewById(R.id.tv);
            }
        }
    }

    public void setDateSelectListener(DateSelectListener dateSelectListener) {
        mDateSelectListener = dateSelectListener;
    }

    public interface DateSelectListener {
        void onDateSelected(LISDate date);
    }
}
