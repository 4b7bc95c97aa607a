/*
 * Stores the inputs of one mass message at construction and sends nothing until execute runs,
 * which hands them to post right after the service and method names.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import java.util.List;

/**
 * Sends a message to the chosen patients or labels.
 * Posts eh.massRoot.sendMassMsg.
 */
public class SendMessageAction extends RpcAction {

    private int doctorId;
    private String content;
    private boolean showLabelAll;
    private int messageType;
    private String tagName;
    private List<String> checkedNames;
    private List<String> uncheckedNames;

    public SendMessageAction(Activity activity, int doctorId, String content, boolean showLabelAll, int messageType, String tagName, List<String> checkedNames, List<String> uncheckedNames) {
        super(activity);
        this.doctorId = doctorId;
        this.content = content;
        this.showLabelAll = showLabelAll;
        this.messageType = messageType;
        this.tagName = tagName;
        this.checkedNames = checkedNames;
        this.uncheckedNames = uncheckedNames;
    }

    @Override
    public void execute() {
        // The lists are stored without copying, so any change the caller makes to them before
        // execute runs is what gets posted; the values keep the constructor's order.
        post("eh.massRoot", "sendMassMsg", doctorId, content, showLabelAll, messageType, tagName, checkedNames, uncheckedNames);
    }
}
