/*
 * Shows the found patients as a plain AlertDialog list and passes either the picked entry or a
 * skip to one OnChooseListener. That listener must be set before show is used.
 */
package com.syteza.ngaridoctor.transfer.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.syteza.ngaridoctor.http.response_legency.DoctorFoundPatient;

import java.util.List;

/**
 * Patients already on file for the entered certificate: pick one of them, or skip and enter a new one.
 */
public class PatientChooserDialog {

    public interface OnChooseListener {
        void onChoose(DoctorFoundPatient patient);

        void onSkip();
    }

    private Context context;
    private OnChooseListener listener;

    public PatientChooserDialog(Context context) {
        this.context = context;
    }

    public void setOnChooseListener(OnChooseListener listener) {
        this.listener = listener;
    }

    public void show(final List<DoctorFoundPatient> patients) {
        // rows is filled in the order of patients, so the tapped index which picks the same entry
        // back out of the list.
        String[] rows = new String[patients.size()];
        for (int i = 0; i < rows.length; i++) {
            DoctorFoundPatient p = patients.get(i);
            // The user name follows two spaces only when it is present. An empty list gives a
            // dialog with just the title and the skip button.
            rows[i] = p.patient.getPatientName() + (p.userName == null ? "" : "  " + p.userName);
        }
        new AlertDialog.Builder(context).setTitle("已有患者").setItems(rows, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onChoose(patients.get(which));
            }
        }).setNegativeButton("跳过", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onSkip();
            }
        }).show();
    }
}
