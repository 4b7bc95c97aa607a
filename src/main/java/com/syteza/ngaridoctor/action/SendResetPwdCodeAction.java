package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Sends the SMS code for resetting the password of the role's account.
 * Posts eh.remoteValidateCodeService.sendValidateCodeToRole.
 */
public class SendResetPwdCodeAction extends RpcAction {

    private String mobile;
    private String roleId;

    public SendResetPwdCodeAction(Activity activity, String mobile, String roleId) {
        super(activity);
        this.mobile = mobile;
        this.roleId = roleId;
    }

    @Override
    public void execute() {
        post("eh.remoteValidateCodeService", "sendValidateCodeToRole", mobile, roleId);
    }
}
