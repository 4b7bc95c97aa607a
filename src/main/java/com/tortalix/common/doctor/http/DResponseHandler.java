/*
 * Extends the shared response handler in three ways: it records successful network contact, turns
 * server error objects into user-facing text and shows failures as short toasts through the
 * progress indicator.
 */
package com.tortalix.common.doctor.http;

import android.text.TextUtils;

import com.tortalix.common.base.ProgressIndicator;
import com.tortalix.common.utils.httprequest.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求回调抽象类
 */

public abstract class DResponseHandler extends ResponseHandler {
    public static final int SHOW_MSG_CODE_LOWER_LIMIT = 10000;// 用于判断后台返回错误的code, 非系统错误

    public DResponseHandler(){
        super();
    }

    public DResponseHandler(ProgressIndicator indicator) {
        super(indicator,  false);
    }

    public DResponseHandler(ProgressIndicator indicator, boolean showIndicator) {
        super(indicator, showIndicator);
    }

    public DResponseHandler(ProgressIndicator indicator, boolean showIndicator, String indicatorMessage) {
        super(indicator, showIndicator, indicatorMessage);
    }

    @Override
    public void onSuccess(String strJson){
        // History is saved only when an indicator with a context exists. Without one, the success
        // still passes to the base handler.
        if (indicator != null && indicator.asContext() != null){
            NetworkChecker.saveNetworkConnectHistory(indicator.asContext());
        }
        super.onSuccess(strJson);
    }

    @Override
    protected void onResultCheckFailure(JSONObject jsonObject){
        try {
            String errMsg = null;
            // The test is strictly greater: code 10001 shows the server message, while code 10000
            // or lower uses the generic text. An empty message also falls back to the generic
            // text.
            if (jsonObject.getInt("code") > SHOW_MSG_CODE_LOWER_LIMIT){
                errMsg = jsonObject.getString("message");
            }
            onFailAsReason(3, TextUtils.isEmpty(errMsg) ? "请求异常" : errMsg);
        }catch (JSONException e){
            // A missing code key raises JSONException, which is rethrown unwrapped instead of
            // being handled.
            throw DResponseHandler.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    protected void onFailAsReason(int failReason, String message) {
        // Without an indicator, no message is shown.
        if (indicator == null) return;
        // Reason 1 always shows the generic text and discards the message it was given.
        if (failReason == 1){
            message = "请求异常";
        }
        indicator.showShortToast(message);
    }

    // 不包装地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked exception escapes unchanged. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
