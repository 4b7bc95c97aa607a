/*
 * Fills one withdrawal row per item in the generic recycler adapter. Each item is cast to
 * DoctorAccountDetail, so the list must hold only that type whatever T is declared as.
 */
package com.syteza.ngaridoctor.settings.data;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.settings.R;

import eh.entity.base.DoctorAccountDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * One withdrawal per row: amount, date and pay status.
 */
public class RedrawDetailListAdapter<T> extends BaseRecyclerViewAdapter<T> {

    public RedrawDetailListAdapter(List<T> dataList, int layoutId) {
        super(dataList, layoutId);
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, T item) {
        DoctorAccountDetail detail = (DoctorAccountDetail) item;
        // The money is formatted to two decimals through float, in the default locale, so 12.5
        // shows as "12.50"; a null amount shows as empty.
        holder.setText(R.id.tv_money, detail.getMoney() == null ? "" : String.format("%.2f", detail.getMoney().floatValue()));
        // The date prints as year-month-day, for example 2023-04-05 style; a null date shows as
        // empty text rather than failing.
        holder.setText(R.id.tv_date, detail.getCreateDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(detail.getCreateDate()));
        holder.setText(R.id.tv_status, detail.getPayStatusText());
        return null;
    }
}
