/*
 * Posts consultId then content as the body; each execute() sends a new save request.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Saves the doctor's written reply to a consult.
 * Posts consult.consultService.saveConsultReply.
 */
public class SaveReplyAction extends RpcAction {

    private int consultId;
    private String content;

    public SaveReplyAction(Activity activity, int consultId, String content) {
        super(activity);
        this.consultId = consultId;
        this.content = content;
    }

    @Override
    public void execute() {
        // A null content is written as JSON null, not as an empty string.
        post("consult.consultService", "saveConsultReply", consultId, content);
    }
}
