package com.syteza.ngaridoctor.select;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.nnzhys.R;

import java.util.ArrayList;
import java.util.List;

import eh.entity.bus.AppointSource;

/**
 * The sources of one day: a row without a source id heads a group with its date (layout 0), every
 * other row is a source with its time, number and price (layout 1).
 */
public class AppointSourceAdapter extends BaseRecyclerViewAdapter<AppointSource> {

    public AppointSourceAdapter(List<AppointSource> list, List<Integer> layouts) {
        super(list, layouts);
    }

    @Override
    public int getMultiDataViewType(int position, AppointSource item) {
        return item.getAppointSourceId() == 0 ? 0 : 1;
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, AppointSource item) {
        if (item.getAppointSourceId() == 0) {
            holder.setText(R.id.tv_date, item.getWorkDate());
        } else {
            holder.setText(R.id.tv_time, item.getStartTime() + " - " + item.getEndTime());
            holder.setText(R.id.tv_num, item.getOrderNum() + "号");
            holder.setText(R.id.tv_price, "¥" + item.getPrice());
        }
        return null;
    }
}
