/*
 * Sends an application for the doctor to join the team, with doctorId then groupId as the
 * positional body; each execute() posts a new application.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Asks to join a doctor team.
 * Posts basic.doctorGroupService.applyJoinGroup.
 */
public class JoinGroupAction extends RpcAction {

    private int doctorId;
    private int groupId;

    public JoinGroupAction(Activity activity, int doctorId, int groupId) {
        super(activity);
        this.doctorId = doctorId;
        this.groupId = groupId;
    }

    @Override
    public void execute() {
        post("basic.doctorGroupService", "applyJoinGroup", doctorId, groupId);
    }
}
