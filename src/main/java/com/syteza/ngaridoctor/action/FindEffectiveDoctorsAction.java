package com.syteza.ngaridoctor.action;

import android.app.Activity;

import java.util.List;

/**
 * Loads the doctors of the given ids that are still in service.
 * Posts basic.doctorService.findEffectiveDoctors.
 */
public class FindEffectiveDoctorsAction extends RpcAction {

    private List<Integer> doctorIds;

    public FindEffectiveDoctorsAction(Activity activity, List<Integer> doctorIds) {
        super(activity);
        this.doctorIds = doctorIds;
    }

    @Override
    public void execute() {
        post("basic.doctorService", "findEffectiveDoctors", doctorIds);
    }
}
