/*
 * Uses the labels as the adapter items and looks up each value at the same position in a second
 * list. values needs at least as many entries as labels.
 */
package com.syteza.ngaridoctor.emr.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseListAdapter;
import com.syteza.ngaridoctor.patient.PatientResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Label and value rows, paired by index.
 */
public class RecipeInfoAdapter extends BaseListAdapter<String> {
    /**
     * Kept by reference and indexed in parallel with the label list.
     */
    private List<String> values;


    public RecipeInfoAdapter(Context context, List<String> labels, List<String> values) {
        super(labels, PatientResources.LayoutRes.ngr_patient_item_text_row);
        this.context = context;
        this.values = values;
    }

    @Override
    public ArrayList<Integer> getView(int position, View convertView, ViewGroup parent, int viewType) {
        String item = getItem(position);
        ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_name)).setText(item);
        ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_desc)).setText(values.get(position));
        return null;
    }
}
