/*
 * Fetches one consult setting by id from eh.consultSet using the fixed getById method. Unlike
 * ConsultSetByIdForAppRequest, the choice of method does not depend on platform mode. send()
 * serializes the id into the envelope, adds the JSON headers and session token, and posts
 * asynchronously. Successes reach the inherited listener only while the activity is alive, and
 * failures go through ActivityUtils.handleError before the fail callback.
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
 * 根据ID获取会诊设置信息
 */
public class ConsultSetByIdRequest extends ActionCallbacks {
    /**
     * The only argument sent; the constructor does no range check, so any int, zero included, is
     * passed through.
     */
    private int consultSetId;
    private Activity activity;

    public ConsultSetByIdRequest(Activity activity, int consultSetId) {
        this.consultSetId = consultSetId;
        this.activity = activity;
    }

    @Override
    public void send() {
        RequestParams params = new RequestParams();
        try {
            StringWriter jsBody = new StringWriter();
            // 生成JSON请求体
            JsonGenerator generator = Config.jsonFactory.createGenerator(jsBody);
            generator.writeStartObject();
            // The service and method pair is fixed here, and the argument list follows under body.
            generator.writeStringField("serviceId", "eh.consultSet");
            generator.writeStringField("method", "getById");
            generator.writeFieldName("body");
            generator.writeStartArray();
            // This produces "body":[consultSetId]; id 3, for example, gives [3].
            generator.writeNumber(consultSetId);
            generator.writeEndArray();
            generator.writeEndObject();
            // The generator must be closed before jsBody is read, or buffered output may be
            // missing from the string.
            generator.close();

            String body = jsBody.toString();
            StringEntity entity = new StringEntity(body, HTTP.UTF_8);
            // The UTF-8 entity matches the charset header set below.
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", HTTP.UTF_8);
        // The token is taken from AppSession when send runs, not when the request object is built.
        params.addHeader("X-Access-Token", AppSession.accessToken);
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
                // Errors are always passed to handleError with the activity as context, then to
                // the fail callback if one is set.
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
