/*
 * Declares a callback that receives either success or a failure code with its message.
 */
package com.hyphenate.easeui;

public interface EaseLoginCallback {
    void onSuccess();
    void onFail(int errorCode, String errorMsg);
}
