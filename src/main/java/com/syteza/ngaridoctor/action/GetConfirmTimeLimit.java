/*
 * Queries the service-config getConfirmTimeLimit method with one integer argument and passes the
 * reply to the inherited callbacks. send() writes the envelope with the stored number as the only
 * body element, attaches the session token and posts the request. The callbacks fire later, once
 * the server answers or the request fails.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.ResponseHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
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

public class GetConfirmTimeLimit extends ActionCallbacks {
    private Activity activity;
    /**
     * Sent as the single JSON number in the body array.
     */
    private int limit;

    public GetConfirmTimeLimit(Activity activity, int limit) {
        super();
        this.activity = activity;
        this.limit = limit;
    }

    public void send() {
        RequestParams params = new RequestParams();
        try {
            StringWriter stringWriter = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(stringWriter);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "eh.serviceConfig");
            jgen.writeStringField("method", "getConfirmTimeLimit");
            jgen.writeFieldName("body");
            jgen.writeStartArray();
            // Example: limit 30 gives
            // {"serviceId":"eh.serviceConfig","method":"getConfirmTimeLimit","body":[30]}.
            jgen.writeNumber(limit);
            jgen.writeEndArray();
            jgen.writeEndObject();
            // Closing flushes buffered output into stringWriter before it is read on the next
            // line.
            jgen.close();
            String json = stringWriter.toString();
            params.setBodyEntity(new StringEntity(json, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The access token is taken from AppSession at send time.
        params.addHeader("X-Access-Token", AppSession.accessToken);

        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            // Progress updates are received and ignored.
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                LogUtils.i("Receive response:" + response.result);
                // A reply for an activity that is no longer valid stops here and never reaches
                // successCallback.
                if (!ResponseHelper.isActivityValid(activity)) {

                    return;
                }
                if (successCallback != null) {
                    successCallback.processSuccess(response);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // Shared failure handling runs before the caller's failCallback.
                ResponseHelper.handleFailure(activity, error.getExceptionCode(), msg);
                if (failCallback != null) {
                    failCallback.processFail(error.getExceptionCode(), msg);
                }
            }
        });

    }
}
