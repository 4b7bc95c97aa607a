package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads the preset reasons for refusing a transfer.
 * Posts ts.transferService.getRefuseReasonDict.
 */
public class RefuseDictRequest extends RpcAction {

    public RefuseDictRequest(Activity activity) {
        super(activity);
    }

    @Override
    public void execute() {
        post("ts.transferService", "getRefuseReasonDict");
    }
}
