/*
 * Fetches one consult setting by id from eh.consultSetService, choosing the remote method from the
 * platform mode in Config at send time. send() writes the envelope, attaches headers including the
 * session token, and posts to the shared JSON URL. Results go to the listeners inherited from
 * ActionCallbacks. A success is passed on only while the activity is alive, and a failure is shown
 * via ActivityUtils.handleError before the fail callback runs.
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
 * 根据ID获取会诊设置信息(for App)
 */
public class ConsultSetByIdForAppRequest extends ActionCallbacks {
    private int consultSetId;
    private Activity activity;

    public ConsultSetByIdForAppRequest(Activity activity,int consultSetId) {
        this.consultSetId = consultSetId;
        this.activity=activity;
    }

    @Override
    public void send() {
        RequestParams params = new RequestParams();
        try {
            StringWriter jsBody = new StringWriter();
            // 生成JSON请求体
            JsonGenerator gen= Config.jsonFactory.createGenerator(jsBody);
            gen.writeStartObject();
            gen.writeStringField("serviceId", "eh.consultSetService");
            // The branch is evaluated on every send. platformMode "2" selects getByIdForZJSApp and
            // any other value selects getByIdForApp. The service and argument list are identical
            // either way, so only the method name differs.
            if(Config.busCustomName.platformMode.equals("2")){
                gen.writeStringField("method", "getByIdForZJSApp");
            }else{
                gen.writeStringField("method", "getByIdForApp");
            }
            gen.writeFieldName("body");
            gen.writeStartArray();
            // The single argument gives a body of [consultSetId]; id 7, for example, gives [7].
            gen.writeNumber(consultSetId);
            gen.writeEndArray();
            gen.writeEndObject();
            // Closing flushes the generator so jsBody holds the full envelope before it is read.
            gen.close();

            String body = jsBody.toString();
            StringEntity entity = new StringEntity(body, HTTP.UTF_8);
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The headers are added after the body entity. Both only collect on params until the
        // request is sent.
        HttpUtils httpUtils = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", HTTP.UTF_8);
        params.addHeader("X-Access-Token", AppSession.accessToken);
        // The call is asynchronous, and the callback below receives the outcome.
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // A response for a finished activity is logged and then dropped, so no listener
                // runs against a closed screen.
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
                // The fail callback is optional; handleError has already run whether or not one is
                // set.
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
