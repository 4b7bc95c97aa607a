/*
 * Queries the relation between a doctor and the patients that match a keyword, through
 * pm.relationDoctor getPatientRelation. load serializes the keyword and doctorId, adds the headers
 * and posts the request asynchronously. The silent flag, which only setSilent changes, lets a
 * successful reply reach the success callback even after the activity has become invalid. Failures
 * always go to RequestHelper with the activity and then to the fail callback.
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
 * 获取医生与患者关系
 */
public class PatientRelationLoader extends ActionCallbacks {
    private int doctorId;
    private String keyword;
    private Activity activity;
    /**
     * False unless setSilent is called. It is read when the response arrives, not when load runs,
     * so changing it between load and the reply still takes effect.
     */
    private boolean silent;

    public PatientRelationLoader(Activity activity, int doctorId, String keyword){
        this.doctorId = doctorId;
        this.keyword = keyword;
        this.activity = activity;
    }

    @Override
    public void load() {
        RequestParams jsonParams = new RequestParams();
        try {

            StringWriter sw = new StringWriter();
            JsonGenerator generator = Config.jsonFactory.createGenerator(sw);
            generator.writeStartObject();
            generator.writeStringField("serviceId", "pm.relationDoctor");
            generator.writeStringField("method", "getPatientRelation");
            generator.writeFieldName("body");
            // Here the string comes first: keyword "abc" and doctorId 5 give "body":["abc",5]; a
            // null keyword is written as JSON null.
            generator.writeStartArray();
            generator.writeString(keyword);
            generator.writeNumber(doctorId);
            generator.writeEndArray();
            generator.writeEndObject();
            generator.close();
            String jsonString = sw.toString();

            jsonParams.setBodyEntity(new StringEntity(jsonString,"UTF-8"));

        } catch (UnsupportedEncodingException e) {
            // If this throws, the trace is printed and the request is still sent, with no body
            // entity set here.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        final HttpUtils httpTool = new HttpUtils();
        jsonParams.addHeader("Content-Type","application/json");
        jsonParams.addHeader("charset","UTF-8");
        // The token value is the one in AppSession when load executes.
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
                LogUtils.i("Receive response:"+responseInfo.result);
//                请求未终止
                if (!silent && !RequestHelper.isActivityValid(activity)) {
                    // With silent false and an invalid activity, the reply is thrown away; with
                    // silent true, the validity check is skipped entirely.
                    return;
                }

                if(successCallback!=null){
                    successCallback.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:"+error.getExceptionCode()+" msg :"+msg);
                // silent does not affect failures; RequestHelper and the fail callback still run.
                RequestHelper.handleFailure(activity, error.getExceptionCode(), msg);
                if(failCallback!=null){
                    failCallback.processFail(error.getExceptionCode(), msg);
                }
            }
        };

        // The request is sent asynchronously, so load returns before any callback.
        httpTool.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, jsonParams, requestCallBack);

    }

    /**
     * Affects only the success path, and takes effect for any response that has not yet arrived.
     */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }
}
