/*
 * Requests a call record count for one doctor by posting a JSON envelope to the shared JSON
 * endpoint. The response is handed to the listeners inherited from ActionCallbacks. The
 * constructor only stores the activity and doctor id, and nothing goes over the network until
 * send() is called. send() builds the body with the shared factory from Config, attaches the
 * session token from AppSession, and registers an anonymous xUtils callback. That callback drops a
 * success once the activity is no longer alive, while every failure is passed to
 * ActivityUtils.handleError and then to any fail callback.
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
 * 获取通话记录数量
 */
public class CallRecordCountRequest extends ActionCallbacks {
    /**
     * Used in the callbacks both to test whether the screen is still alive and as the context for
     * error handling.
     */
    private Activity activity;
    private int doctorId;

    public CallRecordCountRequest(Activity activity, int doctorId) {
        this.activity = activity;
        this.doctorId = doctorId;
    }

    /**
     * Each call builds a fresh RequestParams and HttpUtils, so calling send twice issues two
     * independent requests.
     */
    @Override
    public void send() {
        RequestParams params = new RequestParams();
        try {
            StringWriter jsBody = new StringWriter();
            // 生成JSON请求体
            JsonGenerator jsonGenerator = Config.jsonFactory.createGenerator(jsBody);
            jsonGenerator.writeStartObject();
            // The envelope names the remote service and method, and the positional arguments
            // follow under body.
            jsonGenerator.writeStringField("serviceId", "eh.callRecordService");
            jsonGenerator.writeStringField("method", "getCallRecordNumBuss");
            jsonGenerator.writeFieldName("body");
            jsonGenerator.writeStartArray();
            // The argument array is [doctorId, 3]; doctor 12, for example, gives [12,3]. The
            // second value is the same constant on every call.
            jsonGenerator.writeNumber(doctorId);
            jsonGenerator.writeNumber(3);
            jsonGenerator.writeEndArray();
            jsonGenerator.writeEndObject();
            // Closing flushes the generator into jsBody, so the toString below sees the complete
            // JSON text.
            jsonGenerator.close();

            String body = jsBody.toString();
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
        // The token is read at send time, so a token replaced in AppSession after construction is
        // still the one sent.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // The response is logged first, then a reply arriving after the activity has
                // finished stops here instead of reaching listeners bound to that screen.
                if (!ActivityUtils.isActivityAlive(activity))
                    return;
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // This path has no liveness check: the code and message go to handleError and then
                // to the fail callback.
                LogUtils.d("onFailure:" + e.getExceptionCode() + " msg :" + s);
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
