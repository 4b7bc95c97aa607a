/*
 * Lists prescription drug lines, each row showing the drug name and a dose text built from the
 * total dose and unit. Rows are reused through a HosRecordHolder kept as the view tag. Each
 * HosRecordDetails item is read as a Recipedetail. If binding throws, the error is printed and
 * both fields are cleared instead of failing the list.
 */
package com.syteza.ngaridoctor.inquire.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.sys.utils.AppUtils;
import com.syteza.ngaridoctor.inquire.R;
import com.syteza.ngaridoctor.inquire.http.response.HosRecordDetails;

import eh.entity.cdr.Recipedetail;

import java.util.List;

public class HosRecordAdapter extends BaseAdapter {
    private Context context;
    private List<HosRecordDetails> hosRecords;

    public HosRecordAdapter(Context context, List<HosRecordDetails> hosRecords) {
        super();
        this.context = context;
        this.hosRecords = hosRecords;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows, but getItem is not guarded the same way and throws for it.
        return hosRecords == null ? 0 : hosRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return hosRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;
        HosRecordHolder holder;
        if (convertView == null) {
            holder = new HosRecordHolder();
            rootView = View.inflate(this.context, R.layout.ngr_inquire_item_hosrecord, null);
            holder.brandText = (TextView) rootView.findViewById(R.id.lblmedicinebrand);
            holder.dosageText = (TextView) rootView.findViewById(R.id.lblmedicineheshu);
            rootView.setTag(holder);
        } else {
            holder = (HosRecordHolder) convertView.getTag();
            rootView = convertView;
        }

        try {
            Recipedetail model = hosRecords.get(position);
            holder.brandText.setText(model.getDrugName());
            // The dose text is an asterisk, then the formatted total dose, then the unit, with no
            // spaces between them.
            holder.dosageText.setText("*" +
                    AppUtils.formatNumber(model.getUseTotalDose()) + model.getDrugUnit());

        } catch (Exception e) {
            e.printStackTrace();
            // Clearing both fields keeps a reused row from still showing the previous item's drug
            // after a failed bind.
            holder.brandText.setText("");
            holder.dosageText.setText("");
        }
        return rootView;
    }

    public static class HosRecordHolder {
        public TextView brandText;
        public TextView dosageText;
    }


}
