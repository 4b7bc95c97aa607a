package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Forwards a message of a web page to the server: msg is the page's JSON-RPC request (serviceId,
 * method, body), posted as it is with the doctor's token.
 */
public class PostMessageAction extends RpcAction {

    private String msg;

    public PostMessageAction(Activity activity, String msg) {
        super(activity);
        this.msg = msg;
    }

    @Override
    public void execute() {
        postJson(msg);
    }
}
