package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads the hosts and phone numbers the app uses.
 * Posts eh.appConfigService.getUrls.
 */
public class UrlsAction extends RpcAction {

    public UrlsAction(Activity activity) {
        super(activity);
    }

    @Override
    public void execute() {
        post("eh.appConfigService", "getUrls");
    }
}
