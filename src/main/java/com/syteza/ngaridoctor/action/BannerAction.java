package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads the banners of the given type for the doctor.
 * Posts eh.bannerService.findBannerByDoctorIdAndType.
 */
public class BannerAction extends RpcAction {

    private int doctorId;
    private String type;

    public BannerAction(Activity activity, int doctorId, String type) {
        super(activity);
        this.doctorId = doctorId;
        this.type = type;
    }

    @Override
    public void execute() {
        post("eh.bannerService", "findBannerByDoctorIdAndType", doctorId, type);
    }
}
