package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads the professional titles that the user may choose.
 * Posts eh.unLoginSevice.getProTitle.
 */
public class GetProTitleAction extends RpcAction {

    private String loginName;

    public GetProTitleAction(Activity activity, String loginName) {
        super(activity);
        this.loginName = loginName;
    }

    @Override
    public void execute() {
        post("eh.unLoginSevice", "getProTitle", loginName);
    }
}
