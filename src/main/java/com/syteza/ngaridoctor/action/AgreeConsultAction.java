package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Accepts a consult for the doctor, in the department and organ that the consult names.
 * Posts consult.consultService.acceptConsult.
 */
public class AgreeConsultAction extends RpcAction {

    private int consultId;
    private int doctorId;
    private Integer depart;
    private Integer organ;

    public AgreeConsultAction(Activity activity, int consultId, int doctorId, Integer depart, Integer organ) {
        super(activity);
        this.consultId = consultId;
        this.doctorId = doctorId;
        this.depart = depart;
        this.organ = organ;
    }

    @Override
    public void execute() {
        post("consult.consultService", "acceptConsult", consultId, doctorId, depart, organ);
    }
}
