/*
 * Shows a list of PatientIndicator entries, one row per indicator showing only its name. Each row
 * reuses an IndicatorHolder kept as the row tag, and a null list counts as empty.
 */
package com.syteza.ngaridoctor.patient.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.BaseClickAdapter;
import com.syteza.ngaridoctor.patient.R;

import eh.entity.mpi.PatientIndicator;

import java.util.List;

public class IndicatorAdapter extends BaseClickAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<PatientIndicator> indicators;

    public class IndicatorHolder {
        public TextView nameView;
    }

    /**
     * 构造函数
     *
     * @param activity
     * @param list
     */
    public IndicatorAdapter(Activity activity, List<PatientIndicator> list) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        this.indicators = list;
    }

    @Override
    public int getCount() {
        return indicators == null ? 0 : indicators.size();
    }

    @Override
    public Object getItem(int pos) {
        // No null check, unlike getCount; callers must stay below getCount.
        return indicators.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int pos, View reView, ViewGroup parent) {
        // 定义一个模版
        View rowView = reView;
        IndicatorHolder holder;
        // 使用模版显示数据
        try {
            // Any exception while inflating or binding is caught and dropped. rowView is then
            // returned as it stood at that point, which is null if inflation itself failed.
            if (rowView == null) {
                holder = new IndicatorHolder();
                // 显示我们定义好的布局inflate填充，convertView为负责转换、转化的指定容器
                rowView = inflater.inflate(R.layout.ngr_patient_item_indicator, null);
                holder.nameView = rowView.findViewById(R.id.tv_name);
                rowView.setTag(holder);
            } else {
                holder = (IndicatorHolder) rowView.getTag();
            }

            PatientIndicator indicator = indicators.get(pos);

            holder.nameView.setText(indicator.name);
        } catch (Exception e) {
        }

        return rowView;
    }
}
