/*
 * Saves a ConsultSet through eh.consultSet's addOrupdateConsultSet method, sending the whole
 * object as the single positional argument. It builds the JSON, adds the headers and session
 * token, and posts asynchronously. It also shows a LoadingDialog for the activity when the request
 * starts and dismisses it on both success and failure. Successes reach the inherited listener only
 * while the activity is alive, and failures go through ActivityUtils.handleError and then the fail
 * callback.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.component.ActivityUtils;
import com.android.sys.component.LoadingDialog;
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

import eh.entity.bus.ConsultSet;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

/**
 * 保存会诊设置
 */
public class SaveConsultSetRequest extends ActionCallbacks {
    /**
     * Serialized whole via writeObject, so the fields sent follow the generator codec's view of
     * ConsultSet.
     */
    private ConsultSet consultSet;
    /**
     * Serves as the owner of the loading dialog, as the liveness check target, and as the context
     * for error handling.
     */
    private Activity activity;

    public SaveConsultSetRequest(Activity activity, ConsultSet consultSet) {
        this.consultSet = consultSet;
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
            generator.writeStringField("serviceId", "eh.consultSet");
            generator.writeStringField("method", "addOrupdateConsultSet");
            generator.writeFieldName("body");
            // Unlike the bare list in SdkCallbackRequest, the object is wrapped in an explicit
            // array, giving "body":[{...}].
            generator.writeStartArray();
            generator.writeObject(consultSet);
            generator.writeEndArray();
            generator.writeEndObject();
            generator.close();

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
        params.addHeader("X-Access-Token", AppSession.accessToken);
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");
                // The dialog is shown from onStart, so it appears only once xUtils begins the
                // request.
                LoadingDialog.show(activity);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is dismissed before the liveness check, so it closes even when the
                // activity is gone and the listener is skipped.
                LoadingDialog.dismiss();
                LogUtils.i("Receive response:" + responseInfo.result);
                if (!ActivityUtils.isActivityAlive(activity))
                    return;
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The failure path uses the same order: the dialog is closed first, then the error
                // is reported and passed on.
                LoadingDialog.dismiss();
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
