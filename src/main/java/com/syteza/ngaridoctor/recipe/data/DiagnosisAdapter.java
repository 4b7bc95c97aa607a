/*
 * Shows a list of diseases in a ListView, each row giving the disease name and its ICD-10 code in
 * the shared one-line item layout.
 */
package com.syteza.ngaridoctor.recipe.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syteza.ngaridoctor.recipe.R;

import eh.entity.base.Diseas;

import java.util.ArrayList;

/**
 * The diagnoses found by a search or the common ones: name, and the ICD-10 code beside it.
 */
public class DiagnosisAdapter extends BaseAdapter {
    private ArrayList<Diseas> diseases;
    private final Context context;

    public DiagnosisAdapter(ArrayList<Diseas> diseases, Context context) {
        this.diseases = diseases;
        this.context = context;
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the rows to
     * change.
     */
    public void setData(ArrayList<Diseas> diseases) {
        this.diseases = diseases;
    }

    @Override
    public int getCount() {
        // A null list shows as empty rather than failing.
        return diseases == null ? 0 : diseases.size();
    }

    @Override
    public Diseas getItem(int position) {
        return diseases.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; both texts are set on every call so no old row's
        // text is left behind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ngr_recipe_item_line, parent, false);
        }
        Diseas diseas = diseases.get(position);
        ((TextView) convertView.findViewById(R.id.textview_name)).setText(diseas.getDiseasName());
        ((TextView) convertView.findViewById(R.id.textview_detail)).setText(diseas.getIcd10());
        return convertView;
    }
}
