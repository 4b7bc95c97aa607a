/*
 * Adapts a caller-owned list of Patient objects to a list view, one row per patient showing
 * getPatientName in the share-list row layout. The list is read on every call, so the owner's
 * changes appear after notifyDataSetChanged.
 */
package com.syteza.ngaridoctor.lightlive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syteza.ngaridoctor.lightlive.R;

import eh.entity.mpi.Patient;

import java.util.List;

/**
 * The course's assistants, one row per patient with the name.
 */
public class AssistantAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Patient> patients;

    public AssistantAdapter(Context context, List<Patient> patients) {
        this.inflater = LayoutInflater.from(context);
        this.patients = patients;
    }

    @Override
    public int getCount() {
        return patients.size();
    }

    @Override
    public Object getItem(int position) {
        return patients.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row and inflates only when none is given; the name is set every time,
        // so a reused row shows no stale name.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ngr_lightlive_view_sharelist, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_Content)).setText(patients.get(position).getPatientName());
        return convertView;
    }
}
