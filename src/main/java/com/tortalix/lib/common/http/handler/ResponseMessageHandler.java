/*
 * Runs on the main thread and maps the numbered messages posted by AsyncResponseHandler to its
 * ResponseCallback: 1 calls onStart, 3 calls onSuccess and 4 calls onFailure, each of the last two
 * followed by onFinish, with the message object passed on only when it is a String.
 */
package com.tortalix.lib.common.http.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ResponseMessageHandler extends Handler {

    private static final int ON_START = 1;
    private static final int ON_PROGRESS = 2;
    private static final int ON_SUCCESS = 3;
    private static final int ON_FAILURE = 4;

    private ResponseCallback callback;

    ResponseMessageHandler(ResponseCallback callback) {
        // Bound to the main looper, so callbacks run there whatever thread posted the message.
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public final void handleMessage(Message msg) {
        // A null callback makes every message a no-op.
        if (callback == null) {
            return;
        }
        switch (msg.what) {
            case ON_START: {
                callback.onStart();
                break;
            }
            case ON_PROGRESS: {
                int current = msg.arg1;
                int total = msg.arg2;
                if (callback instanceof ProgressAware) { // TODO 现在先不处理
                }
                break;
            }
            case ON_SUCCESS: {
                String response = null;
                // A non-String object, including null, reaches onSuccess as null.
                if (msg.obj instanceof String) { // 默认返回的响应数据为字符串
                    response = (String) msg.obj;
                }
                callback.onSuccess(response);
                callback.onFinish();
                break;
            }
            case ON_FAILURE: {
                String errorMsg = null;
                if (msg.obj instanceof String) {
                    errorMsg = (String) msg.obj;
                }
                callback.onFailure(errorMsg);
                callback.onFinish();
                break;
            }
        }
    }
}
