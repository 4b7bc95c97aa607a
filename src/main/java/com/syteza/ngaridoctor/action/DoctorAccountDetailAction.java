package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads the doctor's account entries (income and withdrawals).
 * Posts eh.doctorAccountDetail.findByDoctorIdAndInout.
 */
public class DoctorAccountDetailAction extends RpcAction {

    private int doctorId;

    public DoctorAccountDetailAction(Activity activity, int doctorId) {
        super(activity);
        this.doctorId = doctorId;
    }

    @Override
    public void execute() {
        post("eh.doctorAccountDetail", "findByDoctorIdAndInout", doctorId);
    }
}
