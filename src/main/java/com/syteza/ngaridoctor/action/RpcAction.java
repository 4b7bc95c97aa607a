package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.request.RequestHelper;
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

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

/**
 * The request actions of this package post one JSON-RPC call (serviceId, method and the body as a
 * JSON array) to Config.jsonRequestUrl, like the loaders beside them. The raw answer goes to
 * successCallback while the activity is alive (always when there is none or the action is
 * silent); an HTTP error goes to failCallback. load() and send() run execute().
 */
abstract class RpcAction extends ActionCallbacks {

    protected Activity activity;
    private boolean silent;
    /**
     * Set by cancel() of the actions that offer it: a later answer or error is dropped.
     */
    boolean cancelled;

    RpcAction(Activity activity) {
        this.activity = activity;
    }

    public abstract void execute();

    @Override
    public void send() {
        execute();
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    protected void post(String serviceId, String method, Object... body) {
        StringWriter writer = new StringWriter();
        try {
            JsonGenerator generator = Config.jsonFactory.createGenerator(writer);
            generator.writeStartObject();
            generator.writeStringField("serviceId", serviceId);
            generator.writeStringField("method", method);
            generator.writeFieldName("body");
            generator.writeStartArray();
            for (Object value : body) {
                generator.writeObject(value);
            }
            generator.writeEndArray();
            generator.writeEndObject();
            generator.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        postJson(writer.toString());
    }

    protected void postJson(String json) {
        RequestParams params = new RequestParams();
        params.setBodyEntity(new StringEntity(json, HTTP.UTF_8));
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", HTTP.UTF_8);
        send(new HttpUtils(), Config.jsonRequestUrl, params);
    }

    protected void send(HttpUtils http, String url, RequestParams params) {
        // The token is read when the request is sent.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                onFinish();
                if (cancelled || !silent && activity != null && !RequestHelper.isActivityValid(activity)) {
                    return;
                }
                if (successCallback != null) {
                    successCallback.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                onFinish();
                if (cancelled) {
                    return;
                }
                if (activity != null) {
                    RequestHelper.handleFailure(activity, error.getExceptionCode(), msg);
                }
                if (failCallback != null) {
                    failCallback.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }

    /**
     * Runs when the answer or the error arrives, before the callbacks.
     */
    protected void onFinish() {
    }
}
