/*
 * Loads the relation labels for a doctor from pm.relationLabel findRelationLabelByDoctorId. The
 * doctor id is kept as a String and written with writeObject, so it travels as a JSON string. load
 * builds the request, adds the headers and posts it asynchronously. As in the relation loader, a
 * silent flag set through setSilent lets a successful reply reach the callback after the activity
 * has become invalid.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.request.RequestHelper;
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

/**
 * description:按医生查询关系标签
 */

public class RelationLabelLoader extends ActionCallbacks {
    private Activity activity;
    /**
     * Held as text; a null value goes into the body as JSON null.
     */
    private String doctorId;
    private boolean silent;

    public RelationLabelLoader(Activity activity, String doctorId){
        this.activity = activity;
        this.doctorId = doctorId;
    }

    @Override
    public void load() {
        RequestParams jsonParams = new RequestParams();
        try {

            StringWriter sw = new StringWriter();
            JsonGenerator generator = Config.jsonFactory.createGenerator(sw);
            generator.writeStartObject();
            generator.writeStringField("serviceId", "pm.relationLabel");
            generator.writeStringField("method", "findRelationLabelByDoctorId");
            generator.writeFieldName("body");
            generator.writeStartArray();
            // writeObject on a String emits a JSON string, so an id of "42" produces "body":["42"]
            // rather than [42].
            generator.writeObject(doctorId);
            generator.writeEndArray();
            generator.close();
            String jsonString = sw.toString();
            jsonParams.setBodyEntity(new StringEntity(jsonString,"UTF-8"));

        } catch (UnsupportedEncodingException e) {
            // If this throws, the trace is printed and load still sends the request, with no body
            // entity set here.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        final HttpUtils httpTool = new HttpUtils();
        jsonParams.addHeader("Content-Type","application/json");
        jsonParams.addHeader("charset","UTF-8");
        // The access token is taken from AppSession when load runs.
        jsonParams.addHeader("X-Access-Token", AppSession.accessToken);

        RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {

            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("----Receive response:"+responseInfo.result);
                //                请求未终止
                if(!silent && !RequestHelper.isActivityValid(activity)) {
                    // The reply is dropped only when silent is false and the activity is invalid;
                    // with silent true the check is skipped.
                    return;
                }

                if(successCallback!=null){
                    successCallback.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("----onFailure:"+error.getExceptionCode()+" msg :"+msg);
                // Failures are not governed by silent: RequestHelper and the fail callback still
                // run.
                RequestHelper.handleFailure(activity, error.getExceptionCode(), msg);
                if(failCallback!=null){
                    failCallback.processFail(error.getExceptionCode(), msg);
                }
            }
        };

        // load returns at once, and the outcome comes back through the callback.
        httpTool.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, jsonParams, requestCallBack);

    }

    /**
     * Read when the reply arrives, so it can be set before or after load, as long as the reply has
     * not come back yet.
     */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }
}
