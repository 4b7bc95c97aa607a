/*
 * Lets code on any thread report a request's start, progress, success or failure by posting
 * messages numbered 1 to 4 to its own ResponseMessageHandler, which handles them on the main
 * thread by calling back into this same object, whose subclasses supply the ResponseCallback
 * methods.
 */
package com.tortalix.lib.common.http.handler;

import android.os.Message;

public abstract class AsyncResponseHandler implements ResponseCallback {

    private ResponseMessageHandler messageHandler;

    public AsyncResponseHandler() {
        // Bound to the main looper, so constructing one needs no Looper on the current thread.
        messageHandler = new ResponseMessageHandler(this);
    }

    public void sendStartMsg() {
        Message msg = messageHandler.obtainMessage(1);
        msg.sendToTarget();
    }

    public void sendSuccessMsg(String response) {
        Message msg = messageHandler.obtainMessage(3, response);
        msg.sendToTarget();
    }

    public void sendFailureMsg(String errorMsg) {
        Message msg = messageHandler.obtainMessage(4, errorMsg);
        msg.sendToTarget();
    }

    public void sendProgressMsg(int current, int total) {
        Message msg = messageHandler.obtainMessage(2, current, total);
        msg.sendToTarget();
    }
}
