package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Saves a text as one of the doctor's templates of the given business type.
 * Posts eh.doctorTempService.addDoctorTemp.
 */
public class SaveTemplateTask extends RpcAction {

    private int doctorId;
    private String bussType;
    private String tempText;

    public SaveTemplateTask(Activity activity, int doctorId, String bussType, String tempText) {
        super(activity);
        this.doctorId = doctorId;
        this.bussType = bussType;
        this.tempText = tempText;
    }

    @Override
    public void execute() {
        post("eh.doctorTempService", "addDoctorTemp", doctorId, bussType, tempText);
    }
}
