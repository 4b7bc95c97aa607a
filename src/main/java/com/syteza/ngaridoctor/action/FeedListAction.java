/*
 * Holds the paging offset and follower type, then on execute passes doctor id, user type and start
 * to post in that order; with no setters, a following page needs a new action with a larger start.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads one page of the users who follow the doctor.
 * Posts eh.relationDoctorService.findFeedInfoAndPhotoByDoctorId.
 */
public class FeedListAction extends RpcAction {

    private int doctorId;
    private String userType;
    private int start;

    public FeedListAction(Activity activity, int doctorId, String userType, int start) {
        super(activity);
        this.doctorId = doctorId;
        this.userType = userType;
        this.start = start;
    }

    @Override
    public void execute() {
        post("eh.relationDoctorService", "findFeedInfoAndPhotoByDoctorId", doctorId, userType, start);
    }
}
