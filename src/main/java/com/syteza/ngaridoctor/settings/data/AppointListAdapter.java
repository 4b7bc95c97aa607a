package com.syteza.ngaridoctor.settings.data;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.settings.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The seven appointment time slots, Monday first; each row shows "start~end", or that the day is
 * not set ("null~null").
 */
public class AppointListAdapter<T> extends BaseRecyclerViewAdapter<T> {

    public AppointListAdapter(List<T> dataList, int layoutId) {
        super(dataList, layoutId);
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, T item) {
        String[] weeks = holder.itemView.getResources().getStringArray(R.array.ngr_settings_weeks);
        holder.setText(R.id.tv_week, weeks[position % weeks.length]);
        String time = (String) item;
        holder.setText(R.id.tv_time, time == null || time.equals("null~null")
                ? holder.itemView.getResources().getString(R.string.ngr_settings_not_set) : time);
        return null;
    }
}
