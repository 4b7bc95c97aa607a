package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads the diagnoses the doctor uses most in the organ.
 * Posts eh.diseasService.findCommonDiseasByDoctorIdAndOrganId.
 */
public class CommonDiseaseRequest extends RpcAction {

    private int doctorId;
    private int organId;

    public CommonDiseaseRequest(Activity activity, int doctorId, int organId) {
        super(activity);
        this.doctorId = doctorId;
        this.organId = organId;
    }

    @Override
    public void execute() {
        post("eh.diseasService", "findCommonDiseasByDoctorIdAndOrganId", doctorId, organId);
    }
}
