/*
 * Requests the relation-label service's recommended labels. The method takes no arguments, so the
 * body array is empty. Only the activity is stored: it is checked before success is forwarded and
 * is passed to the shared failure handler.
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

import org.apache.http.entity.StringEntity;

public class GetRecommendedLabels extends ActionCallbacks {
    private Activity activity;

    /**
     * No request data is needed, so the activity is the only state.
     */
    public GetRecommendedLabels(Activity activity) {
        super();
        this.activity = activity;
    }

    public void send() {
        RequestParams params = new RequestParams();
        try {
            StringWriter stringWriter = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(stringWriter);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "pm.relationLabel");
            jgen.writeStringField("method", "getRecommendedLabels");
            jgen.writeFieldName("body");
            // Starting and ending the array with nothing between writes "body":[], giving
            // {"serviceId":"pm.relationLabel","method":"getRecommendedLabels","body":[]}; the
            // field is still present even though it holds no arguments.
            jgen.writeStartArray();
            jgen.writeEndArray();
            jgen.writeEndObject();
            // close() flushes the generator so that stringWriter holds the whole envelope.
            jgen.close();

            String json = stringWriter.toString();
            params.setBodyEntity(new StringEntity(json, "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        params.addHeader("X-Access-Token", AppSession.accessToken);
        // The POST is asynchronous, and send() returns before any callback runs.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                // Logs only that the connection has started.
                LogUtils.i("conn...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {

                LogUtils.i("--Receive response:" + response.result);
                // A success reply is dropped if the activity is no longer valid.
                if (!ResponseHelper.isActivityValid(activity)) {

                    return;
                }
                if (successCallback != null) {
                    successCallback.processSuccess(response);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("--onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // The shared handler gets the failure first, then failCallback if one is set.
                ResponseHelper.handleFailure(activity, error.getExceptionCode(), msg);
                if (failCallback != null) {
                    failCallback.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }

}
