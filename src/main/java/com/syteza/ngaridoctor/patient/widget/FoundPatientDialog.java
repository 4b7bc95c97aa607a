/*
 * Lists the patients that a search found and lets the doctor pick one or create a new patient
 * instead. showPatients turns the list into text rows in the same order, so the index the dialog
 * reports picks the matching patient. Both choices go to the listener, which must be set before
 * the user taps.
 */
package com.syteza.ngaridoctor.patient.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.syteza.ngaridoctor.http.response_legency.DoctorFoundPatient;

import java.util.List;

/**
 * Patients already on file for the entered details: pick one of them, or create a new patient.
 */
public class FoundPatientDialog {

    public interface OnChooseListener {
        void onCreateNew();

        void onChoose(DoctorFoundPatient patient);
    }

    private Context context;
    private OnChooseListener listener;

    public FoundPatientDialog(Context context) {
        this.context = context;
    }

    public void setOnChooseListener(OnChooseListener listener) {
        this.listener = listener;
    }

    /**
     * One row per patient: name and the account that added it.
     */
    public void showPatients(final List<DoctorFoundPatient> patients) {
        // The rows array runs parallel to patients, so `which` in the item callback indexes both.
        // With an empty list, only the create button is shown.
        String[] rows = new String[patients.size()];
        for (int i = 0; i < rows.length; i++) {
            DoctorFoundPatient p = patients.get(i);
            // The account name follows after two spaces when it is present; e.g. name "X" with
            // user "u" gives "X  u".
            rows[i] = p.patient.getPatientName() + (p.userName == null ? "" : "  " + p.userName);
        }
        new AlertDialog.Builder(context).setTitle("已有患者").setItems(rows, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A tap before setOnChooseListener has been called throws a NullPointerException,
                // because listener is null.
                listener.onChoose(patients.get(which));
            }
        }).setNegativeButton("新建患者", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCreateNew();
            }
        }).show();
    }
}
