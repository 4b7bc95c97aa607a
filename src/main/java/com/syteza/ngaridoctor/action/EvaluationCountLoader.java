package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads the numbers of the doctor's evaluations by label.
 * Posts ev.evaluationService.getEvaNumByDoctorIdForSelf.
 */
public class EvaluationCountLoader extends RpcAction {

    private int doctorId;

    public EvaluationCountLoader(Activity activity, int doctorId) {
        super(activity);
        this.doctorId = doctorId;
    }

    @Override
    public void execute() {
        post("ev.evaluationService", "getEvaNumByDoctorIdForSelf", doctorId);
    }
}
