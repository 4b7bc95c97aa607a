/*
 * Applies a fixed response envelope: a boolean "success" field decides the outcome, and a
 * "message" field carries the reason on rejection. Every failure reason is shown as a short toast
 * when an indicator exists.
 */
package com.tortalix.common.utils.httprequest;

import com.tortalix.common.base.ProgressIndicator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应结果处理
 */
public abstract class ResponseHandler extends AbstractResponseHandler {


    public ResponseHandler(){
        super();
    }

    public ResponseHandler(ProgressIndicator indicator){
        super(indicator, false);
    }

    public ResponseHandler(ProgressIndicator indicator, boolean show){
        super(indicator, show);
    }

    public ResponseHandler(ProgressIndicator indicator, boolean show, String message){
        super(indicator, show, message);
    }

    @Override
    protected boolean checkWhetherResultSuccess(JSONObject rootObj) throws JSONException {
        // A missing or non-boolean "success" field throws JSONException, so the response is
        // reported as type 2 instead of type 3.
        return rootObj.getBoolean("success");
    }

    @Override
    protected void onResultCheckFailure(JSONObject rootObj) throws JSONException {
        onFailAsReason(FAIL_TYPE_RESULT_CHECK_FAILURE, rootObj.getString("message"));
    }

    @Override
    protected void onFailAsReason(int failType, String message) {
        if(indicator == null) {
            return;
        }
        indicator.showShortToast(message);
    }


}
