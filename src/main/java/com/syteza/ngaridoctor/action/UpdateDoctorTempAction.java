package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Saves the new text of one of the doctor's templates.
 * Posts eh.doctorTempService.updateDoctorTemp.
 */
public class UpdateDoctorTempAction extends RpcAction {

    private String tempText;
    private int doctorTempId;

    public UpdateDoctorTempAction(Activity activity, String tempText, int doctorTempId) {
        super(activity);
        this.tempText = tempText;
        this.doctorTempId = doctorTempId;
    }

    @Override
    public void execute() {
        post("eh.doctorTempService", "updateDoctorTemp", doctorTempId, tempText);
    }
}
