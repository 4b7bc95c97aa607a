package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import eh.entity.mpi.Patient;
import java.util.List;

/**
 * The rows of SearchTagNamePatientActivity's found patients; a tap is left to the list.
 */
public class PatientAdapter extends PatientListAdapter {

    public PatientAdapter(Context context, List<Patient> list) {
        super(context, list);
    }
}
