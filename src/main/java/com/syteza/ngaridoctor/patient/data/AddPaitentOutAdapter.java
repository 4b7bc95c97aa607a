/*
 * Binds concerned patients into a recycler list, one row per item with the patient's name and the
 * item's tag. list_item is returned as the only view id. The adapter also keeps the last header
 * view passed to addHeader.
 */
package com.syteza.ngaridoctor.patient.data;

import android.app.Activity;
import android.view.View;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.http.model.FindConcernPatientItem;
import com.syteza.ngaridoctor.patient.PatientResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Concerned patients, one detail row each: name and tag.
 */
public class AddPaitentOutAdapter extends BaseRecyclerViewAdapter<FindConcernPatientItem> {
    private Activity activity;
    private View headerView;

    public AddPaitentOutAdapter(Activity activity, List<FindConcernPatientItem> list, List<Integer> layouts) {
        super(list, layouts);
        this.activity = activity;
    }

    @Override
    public void addHeader(View view) {
        super.addHeader(view);
        // getHeaderView returns this view for any position.
        headerView = view;
    }

    public View getHeaderView(int position) {
        return headerView;
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, FindConcernPatientItem item) {
        // patientInfo is read without a null check, so each item must carry one.
        holder.setText(PatientResources.IdRes2.tv_name, item.patientInfo.getPatientName());
        holder.setText(PatientResources.IdRes2.tv_title, item.tag);
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(PatientResources.IdRes2.list_item);
        return ids;
    }
}
