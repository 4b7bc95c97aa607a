/*
 * Stores the doctor id and the team id and posts them, doctor first, when execute runs; both are
 * primitive ints, so neither can be null.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Makes the doctor stop following a doctor team.
 * Posts basic.doctorGroupService.unfollowGroup.
 */
public class UnfollowGroupAction extends RpcAction {

    private int doctorId;
    private int groupId;

    public UnfollowGroupAction(Activity activity, int doctorId, int groupId) {
        super(activity);
        this.doctorId = doctorId;
        this.groupId = groupId;
    }

    @Override
    public void execute() {
        post("basic.doctorGroupService", "unfollowGroup", doctorId, groupId);
    }
}
