/*
 * Sends a list of callback ids to the eh.callback service's SDKCallback method as one JSON POST.
 * The constructor keeps the activity and the list reference. send() serializes whatever the list
 * holds at that moment, attaches the headers and session token, and posts asynchronously.
 * Successes reach the listener inherited from ActionCallbacks only while the activity is alive,
 * and failures go through ActivityUtils.handleError before the fail callback.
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
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class SdkCallbackRequest extends ActionCallbacks {

    /**
     * Stored by reference, so changes made to the list before send runs are included in the
     * request.
     */
    private List<String> callbackIds = null;
    private Activity activity;

    /**
     * The parameter named str is the list of ids, not a single string.
     */
    public SdkCallbackRequest(Activity activity,List<String> str) {
        this.activity = activity;
        this.callbackIds = str;
    }

    @Override
    public void send() {
        RequestParams params = new RequestParams();
        try {
            StringWriter jsBody = new StringWriter();
            // 生成JSON请求体
            JsonGenerator generator = Config.jsonFactory.createGenerator(jsBody);
            generator.writeStartObject();
            generator.writeStringField("serviceId", "eh.callback");
            generator.writeStringField("method", "SDKCallback");
            generator.writeFieldName("body");
            // The list itself becomes body, so ids ["a","b"] produce "body":["a","b"], one
            // positional argument per id rather than a nested array. A null list is written as
            // JSON null.
            generator.writeObject(callbackIds);
            generator.writeEndObject();
            generator.close();

            String body = jsBody.toString();
            // The body is UTF-8 encoded, matching the charset header added below.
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
        // The request is sent asynchronously, so send returns before any id has reached the
        // server.
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // Drops the success once the activity is no longer alive, after the raw response
                // has been logged.
                if (!ActivityUtils.isActivityAlive(activity))
                    return;
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.d("onFailure:" + e.getExceptionCode() + " msg :" + s);
                // Every failure is reported through handleError before the optional fail callback
                // receives the same code and message.
                ActivityUtils.handleError(activity, e.getExceptionCode(), s);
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
