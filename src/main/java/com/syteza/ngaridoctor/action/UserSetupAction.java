package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Sets up the user's data on its first start on this device.
 * Posts eh.appConfigService.setupUser.
 */
public class UserSetupAction extends RpcAction {

    private String userId;
    private int flag;

    public UserSetupAction(Activity activity, String userId, int flag) {
        super(activity);
        this.userId = userId;
        this.flag = flag;
    }

    @Override
    public void execute() {
        post("eh.appConfigService", "setupUser", userId, flag);
    }
}
