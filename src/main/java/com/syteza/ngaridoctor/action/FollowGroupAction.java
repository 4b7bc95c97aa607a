/*
 * Sends the doctor and team ids once per execute(); the answer reaches successCallback unless the
 * action was cancelled or, when not silent, its activity is no longer valid.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Makes the doctor follow a doctor team.
 * Posts basic.doctorGroupService.followGroup.
 */
public class FollowGroupAction extends RpcAction {

    private int doctorId;
    private int groupId;

    public FollowGroupAction(Activity activity, int doctorId, int groupId) {
        super(activity);
        this.doctorId = doctorId;
        this.groupId = groupId;
    }

    @Override
    public void execute() {
        post("basic.doctorGroupService", "followGroup", doctorId, groupId);
    }
}
