package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Turns the subject of the form page at url into a patient of the doctor; the answer carries the patient.
 * Posts pm.healthAssessService.changeSubjectToPatient.
 */
public class ChangeSubjectToPatientAction extends RpcAction {

    private String url;

    public ChangeSubjectToPatientAction(Activity activity, String url) {
        super(activity);
        this.url = url;
    }

    @Override
    public void execute() {
        post("pm.healthAssessService", "changeSubjectToPatient", url);
    }
}
