/*
 * Moves InitTask's results onto the main thread: what 1 (failure, text in obj) and what 2
 * (success) become listener callbacks, each followed by onFinish.
 */
package com.tortalix.business.support.deptspatient.init;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class InitHandler extends Handler {
    InitListener listener;

    InitHandler(InitListener initListener) {
        super(Looper.getMainLooper());
        this.listener = initListener;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (listener != null) {
                    listener.onFailure(String.valueOf(msg.obj));
                    listener.onFinish();
                }
                break;
            case 2:
                if (listener != null) {
                    listener.onSuccess();
                    listener.onFinish();
                }
                break;
        }
    }

    /**
     * handleMessage converts obj with String.valueOf, so a null message arrives as "null".
     */
    final void sendFailure(String message) {
        Message failure = new Message();
        failure.what = 1;
        failure.obj = message;
        sendMessage(failure);
    }
}
