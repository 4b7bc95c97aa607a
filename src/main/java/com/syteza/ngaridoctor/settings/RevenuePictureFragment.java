package com.syteza.ngaridoctor.settings;

import android.view.ViewGroup;

import com.android.sys.component.SysFragment;

import java.util.ArrayList;

/**
 * The charts of the revenue screen: this month's income by day (a line) and by type (a pie).
 */
public class RevenuePictureFragment extends SysFragment {

    public static class RevenuePictureParam extends SysFragment.SysFragmentParam {
    }

    @Override
    protected void init(Object param) {
        layoutId = ((RevenuePictureParam) param).getLayoutId();
    }

    /**
     * Each row is {day label, Double income}.
     */
    public void setDailyData(ArrayList<Object[]> data) {
        show(R.id.layout_daily_chart, data.isEmpty() ? null : ChartBuilder.buildLineChart(getActivity(), data, ""));
    }

    /**
     * Each row is {type name, amount}; one slice per type.
     */
    public void setTypeData(ArrayList<Object[]> data) {
        ArrayList<ChartEntry> entries = new ArrayList<>();
        if (data != null) {
            for (Object[] row : data) {
                ChartEntry entry = new ChartEntry();
                entry.setName(String.valueOf(row[0]));
                entry.setValue(((Number) row[1]).doubleValue());
                entries.add(entry);
            }
        }
        show(R.id.layout_type_chart, entries.isEmpty() ? null : ChartBuilder.buildPieChart(getActivity(), entries));
    }

    private void show(int containerId, android.view.View chart) {
        if (!isContextEnable()) {
            return;
        }
        ViewGroup container = findViewById(containerId);
        container.removeAllViews();
        if (chart != null) {
            container.addView(chart);
        }
    }
}
