/*
 * Lists treatment plans in the one-line text row layout. Each row shows the plan's method,
 * optionally prefixed by its indicator type, with the start and end dates below.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseListAdapter;
import com.syteza.ngaridoctor.patient.PatientResources;
import eh.entity.mpi.Plantreatment;
import java.util.ArrayList;
import java.util.List;

/**
 * Treatment plans: method and period.
 */
public class TreatmentPlanAdapter extends BaseListAdapter<Plantreatment> {

    /**
     * Defaults to true, so the two-argument constructor prefixes rows with the type.
     */
    private boolean showType = true;

    public TreatmentPlanAdapter(Context context, List<Plantreatment> list) {
        super(list, PatientResources.LayoutRes.ngr_patient_item_text_row);
        this.context = context;
    }

    /**
     * showType: whether a row names the indicator type the plan treats.
     */
    public TreatmentPlanAdapter(Context context, List<Plantreatment> list, boolean showType) {
        // Reuses the default constructor for the list, layout and context, then overrides the
        // flag.
        this(context, list);
        this.showType = showType;
    }

    @Override
    public ArrayList<Integer> getView(int position, View convertView, ViewGroup parent, int viewType) {
        Plantreatment item = getItem(position);
        ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_name)).setText(showType ? item.indicatorTypeText + " " + item.methodName : item.methodName);
        ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_desc)).setText(item.startDateStr + " - " + item.endDateStr);
        return null;
    }
}
