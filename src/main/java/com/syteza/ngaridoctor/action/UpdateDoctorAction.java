package com.syteza.ngaridoctor.action;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves one field of the doctor's profile: the body is the doctor with its id and that field only.
 * Posts basic.doctorService.updateDoctor.
 */
public class UpdateDoctorAction extends RpcAction {

    private int doctorId;
    private String field;
    private String value;

    public UpdateDoctorAction(Activity activity, int doctorId, String field, String value) {
        super(activity);
        this.doctorId = doctorId;
        this.field = field;
        this.value = value;
    }

    @Override
    public void execute() {
        Map<String, Object> doctor = new HashMap<String, Object>();
        doctor.put("doctorId", doctorId);
        doctor.put(field, value);
        post("basic.doctorService", "updateDoctor", doctor);
    }
}
