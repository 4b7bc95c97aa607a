/*
 * Holds the success and failure listeners of a request. Each setter writes one object into three
 * fields, so a subclass may read whichever field name it uses. All six fields stay null until set.
 * load only calls send, and send does nothing here.
 */
package com.android.sys.action;

import com.lidroid.xutils.http.ResponseInfo;

/**
 * 旧式请求(actions)的基类：load/send 发出请求，应答原文交给成功回调，失败交给失败回调。
 */
public abstract class ActionCallbacks {

    public interface RequestSuccessListener {
        void processSuccess(ResponseInfo<String> responseInfo);
    }

    public interface SuccessCallback extends RequestSuccessListener {
    }

    public interface FailCallback {
        void processFail(int code, String msg);
    }

    protected RequestSuccessListener successCallback;
    protected RequestSuccessListener successListener;
    protected RequestSuccessListener onSuccessListener;
    protected FailCallback failCallback;
    protected FailCallback onFailListener;
    protected FailCallback failListener;

    /**
     * 发出请求；默认同 send。
     */
    public void load() {
        // A subclass that overrides only send also gets load.
        send();
    }

    public void send() {
    }

    public void setSuccessListener(RequestSuccessListener listener) {
        // Chained assignment: after this call all three success fields point to the same listener,
        // or all three are null.
        successCallback = successListener = onSuccessListener = listener;
    }

    public void setFailCallback(FailCallback callback) {
        // Same pattern for failures: all three fields end up holding the same callback.
        failCallback = onFailListener = failListener = callback;
    }
}
