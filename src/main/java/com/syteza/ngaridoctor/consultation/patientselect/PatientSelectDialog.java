/*
 * Shows a single-choice dialog listing DoctorFoundPatient entries and reports the picked patient
 * through SelectListener. showDialog preselects the first patient, fills the list through the
 * inner PatientAdapter, and wires the cancel, confirm and row-tap handlers. A row tap moves the
 * check mark by rewriting each patient's check flag and then refreshing the list. setListener must
 * be called before the user can press cancel or confirm, because both buttons call the listener
 * directly.
 */
package com.syteza.ngaridoctor.consultation.patientselect;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.adapter.SimpleListAdapter;
import com.android.sys.component.adapter.ViewHolderUtils;
import com.android.sys.component.dialog.CustomDialog;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.http.response_legency.DoctorFoundPatient;

import java.util.ArrayList;

public class PatientSelectDialog {
    Context context;
    Dialog dialog;
    DoctorFoundPatient selectedPatient;
    SelectListener listener;
    public PatientSelectDialog(Context context)
    {
        this.context=context;

    }
    public  void showDialog(final ArrayList<DoctorFoundPatient> patients)
    {
        // An empty list shows nothing, and the listener is never called.
        if(patients.isEmpty())
            return;
        // The first patient starts checked and selected, so confirming without a tap returns it.
        patients.get(0).patient.setCheck(true);
        selectedPatient=patients.get(0);
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        View view = View.inflate(context, AppResources.layout.ngr_consult_dialog_select_patient, null);
        final TextView cancel = (TextView) view.findViewById(AppResources.id.tv_cancle);
        final TextView sure = (TextView) view.findViewById(AppResources.id.tv_sure);
        final ListView listView = (ListView) view.findViewById(AppResources.id.rv_patientinfo);
        // With more than four patients the list is fixed at four rows of space_140 each and
        // scrolls; four or fewer keep the layout's own height.
        if (patients.size() > 4) {
            int layoutHeight = context.getResources().getDimensionPixelOffset(AppResources.dimen.space_140);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
            layoutParams.height = layoutHeight * 4;
            listView.setLayoutParams(layoutParams);
        }
        final PatientAdapter patientAdapter = new PatientAdapter(patients);
        listView.setAdapter(patientAdapter);
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
                dialog.dismiss();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(selectedPatient);
                dialog.dismiss();
            }
        });
        patientAdapter.setOnItemClickListener(new SimpleListAdapter.OnItemClickListener<DoctorFoundPatient>() {
            @Override
            public void onItemClick(View view, int position, DoctorFoundPatient item) {
                // Tapping a row enables the confirm button and turns it blue.
                sure.setEnabled(true);
                sure.setTextColor(context.getResources().getColor(AppResources.color.textColorBlue));
                item.patient.setCheck(true);
                selectedPatient = item;
                // Exclusivity is by mpiId: every other patient is unchecked, while an entry that
                // shares the tapped mpiId keeps its flag; the tapped one is checked before the
                // loop runs.
                for (DoctorFoundPatient patient : patients) {
                    if (!patient.patient.getMpiId().equals(item.patient.getMpiId())) {
                        patient.patient.setCheck(false);
                    }
                }
                // Redraw so that every row's checkbox shows the new flags.
                patientAdapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(patientAdapter);
    }

    public void setListener(SelectListener listener){
        this.listener=listener;
    }
    public interface SelectListener{
        public void onConfirm(DoctorFoundPatient doctorFoundPatient);
        public void onCancel();
    }
    public class PatientAdapter extends SimpleListAdapter<DoctorFoundPatient>{


        public PatientAdapter(ArrayList<DoctorFoundPatient> dataset) {
            super(dataset, AppResources.layout.ngr_consult_item_select_patient);
        }

        @Override
        public ArrayList<Integer> bindView(int position, View convertView, ViewGroup viewGroup, int type) {
            TextView patientName = (TextView) ViewHolderUtils.get(convertView, AppResources.id.tv_name);
            TextView creator = (TextView) ViewHolderUtils.get(convertView, AppResources.id.tv_creator);
            TextView source = (TextView) ViewHolderUtils.get(convertView, AppResources.id.tv_source);
            CheckBox checkBox = (CheckBox) ViewHolderUtils.get(convertView, AppResources.id.chbox);
            DoctorFoundPatient item = ((DoctorFoundPatient) getItem(position));
            // The checked state is written both ways because list rows are reused for different
            // patients.
            if (item.patient.isCheck()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            // The creator text names the patient as their own creator when isOwn is set, otherwise
            // it shows userName; a null wxName shows as an empty source.
            if (item.patient.isOwn) {
                creator.setText("(创建人:患者本人)");
            } else {
                creator.setText("(创建人:" + item.userName + ")");
            }
            source.setText("来源:" + (item.wxName == null ? "" : item.wxName));
            patientName.setText(((DoctorFoundPatient) getItem(position)).patient.getPatientName());
            return null;
        }



    }
}
