/*
 * Turns a raw HTTP response string into JSON and routes it. A subclass's success check sends the
 * parsed object either to content parsing or to result-check handling. Request failures and every
 * JSONException end in one failure hook, tagged with a type code. onStart and onFinish show and
 * hide an optional progress indicator around the request.
 */
package com.tortalix.common.utils.httprequest;

import android.text.TextUtils;

import com.tortalix.common.base.ProgressIndicator;
import com.tortalix.lib.common.http.handler.AsyncResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求结果处理
 */
public abstract class AbstractResponseHandler extends AsyncResponseHandler{


    /**
     * The indicator is shown only when this message is non-empty; an empty message skips showing
     * it even when showIndicator is true.
     */
    private String indicatorMessage;
    private boolean showIndicator;

    protected ProgressIndicator indicator;

    /**
     * Codes passed to onFailAsReason: 1 for a failed request, 2 for unparsable or unexpected JSON,
     * 3 for a response the success check rejected.
     */
    protected static final int FAIL_TYPE_ON_FAILURE = 1;
    protected static final int FAIL_TYPE_JSON_EXCEPTION = 2;
    protected static final int FAIL_TYPE_RESULT_CHECK_FAILURE = 3;

    public AbstractResponseHandler(){}

    public AbstractResponseHandler(ProgressIndicator indicator){
        this(indicator, false);
    }

    public AbstractResponseHandler(ProgressIndicator indicator, boolean show){
        this(indicator, show, "正在加载");
    }

    public AbstractResponseHandler(ProgressIndicator indicator, boolean show, String message){
        this.indicator = indicator;
        this.showIndicator = show;
        this.indicatorMessage = message;
    }

    @Override
    public void onStart() {
        if(indicator != null && showIndicator && !TextUtils.isEmpty(indicatorMessage)) {
            indicator.showProgressIndicator(indicatorMessage);
        }
    }

    @Override
    public void onFailure(String message) {
        onFailAsReason(FAIL_TYPE_ON_FAILURE, message);
    }

    @Override
    public void onSuccess(String result) {
        // A JSONException from the JSON constructor, the success check, the check-failure handler
        // or content parsing lands in the same catch. A missing field in a subclass parser is
        // therefore reported as a type 2 failure rather than escaping.
        try{
            JSONObject rootObj = new JSONObject(result);
            if(checkWhetherResultSuccess(rootObj)){
                onSuccessContentParse(rootObj);
            }else{
                onResultCheckFailure(rootObj);
            }
        }catch (JSONException je){
            onFailAsReason(FAIL_TYPE_JSON_EXCEPTION, je.getMessage());
        }
    }

    @Override
    public void onFinish() {
        if(indicator != null && showIndicator) {
            indicator.dismissProgressIndicator();
        }
    }

    abstract protected boolean checkWhetherResultSuccess(JSONObject rootObj) throws JSONException;
    abstract protected void onResultCheckFailure(JSONObject rootObj) throws JSONException;
    abstract protected void onFailAsReason(int failType, String failReason);
    abstract protected void onSuccessContentParse(JSONObject rootObj) throws JSONException;


    /**
     * Lets parsing code abort on a semantic problem: thrown inside onSuccessContentParse, it
     * reaches the catch in onSuccess and becomes a type 2 failure.
     */
    public final void throwJSONException() throws JSONException {
        throwJSONException("JSON解析错误");
    }

    public final void throwJSONException(String message) throws JSONException {
        throw new JSONException(message);
    }
}
