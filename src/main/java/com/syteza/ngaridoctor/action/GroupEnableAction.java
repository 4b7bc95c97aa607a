package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Asks whether the consultation's group chat is still open.
 * Posts mc.tj_meetClinic.groupEnable.
 */
public class GroupEnableAction extends RpcAction {

    private int meetClinicId;

    public GroupEnableAction(Activity activity, int meetClinicId) {
        super(activity);
        this.meetClinicId = meetClinicId;
    }

    @Override
    public void execute() {
        post("mc.tj_meetClinic", "groupEnable", meetClinicId);
    }
}
