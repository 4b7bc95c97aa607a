package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.syteza.ngaridoctor.AppSession;

import eh.entity.mpi.Patient;

/**
 * Saves the patient the doctor entered; the answer carries the saved patient.
 * Posts eh.patientService.saveOrUpdatePatientInfo4Doctor with the logged-in doctor and its organ.
 */
public class SavePatientAction extends RpcAction {

    private Patient patient;

    public SavePatientAction(Activity activity, Patient patient) {
        super(activity);
        this.patient = patient;
    }

    @Override
    public void execute() {
        post("eh.patientService", "saveOrUpdatePatientInfo4Doctor", patient, AppSession.doctor.getOrgan(),
                AppSession.doctor.getDoctorId());
    }
}
