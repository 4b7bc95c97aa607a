/*
 * Asks the ecdr.checkRequest service to cancel one check request, sending its id and a reason as
 * positional arguments in a JSON POST. The constructor stores the activity, id and reason. send()
 * then serializes them, adds the content-type, charset and access-token headers, and dispatches
 * the request asynchronously through xUtils. Results reach the successListener or failCallback
 * inherited from ActionCallbacks. A success is discarded once the activity is gone, and a failure
 * is first routed through ActivityUtils.handleError.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.component.ActivityUtils;
import com.android.sys.action.ActionCallbacks;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.AppSession;
import com.fasterxml.jackson.core.JsonGenerator;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

/**
 * 撤销申请单请求
 */
public class CancelCheckRequest extends ActionCallbacks {
    private int requestId;
    /**
     * Written exactly as given. For a null reference, Jackson's writeString emits a JSON null.
     */
    private String cancelReason;
    private Activity activity;

    public CancelCheckRequest(Activity activity, int requestId, String cancelReason) {
        this.activity = activity;
        this.requestId = requestId;
        this.cancelReason = cancelReason;
    }

    @Override
    public void send() {
        RequestParams params = new RequestParams();
        try {
            StringWriter jsBody = new StringWriter();
            // 生成JSON请求体
            JsonGenerator generator = Config.jsonFactory.createGenerator(jsBody);
            generator.writeStartObject();
            generator.writeStringField("serviceId", "ecdr.checkRequest");
            generator.writeStringField("method", "cancelCheck");
            generator.writeFieldName("body");
            // The server method receives arguments by position as [requestId, cancelReason]; id 42
            // with reason "duplicate" gives [42,"duplicate"].
            generator.writeStartArray();
            generator.writeNumber(requestId);
            generator.writeString(cancelReason);
            generator.writeEndArray();
            generator.writeEndObject();
            generator.close();

            String body = jsBody.toString();
            // The entity is encoded as UTF-8 so non-ASCII reasons are sent intact, matching the
            // charset header added below.
            StringEntity entity = new StringEntity(body, HTTP.UTF_8);
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", HTTP.UTF_8);
        params.addHeader("X-Access-Token", AppSession.accessToken);
        // send returns at once; the outcome arrives later through the callback below.
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // A reply that arrives after the activity has finished is logged but goes no
                // further.
                if (!ActivityUtils.isActivityAlive(activity))
                    return;
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.d("onFailure:" + e.getExceptionCode() + " msg :" + s);
                ActivityUtils.handleError(activity, e.getExceptionCode(), s);
                // A null failCallback is allowed; the error is then reported only through
                // handleError.
                if (failCallback != null) {
                    failCallback.processFail(e.getExceptionCode(), s);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
        });
    }
}
