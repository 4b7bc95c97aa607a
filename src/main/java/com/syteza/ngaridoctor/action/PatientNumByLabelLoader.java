/*
 * Requests, from the pm.relationDoctor service, the number of a doctor's patients under a given
 * label. load serializes doctorId, label and limit into a JSON envelope, adds the JSON and
 * access-token headers, and posts the request asynchronously with xUtils HttpUtils. A successful
 * reply reaches the inherited successCallback only while the activity given to the constructor is
 * still valid. Every failure goes to RequestHelper and then to the fail callback.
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
 * description:根据标签获取患者数
 */
public class PatientNumByLabelLoader extends ActionCallbacks {
    /**
     * doctorId, limit and label are fixed by the constructor and serialized again on each load
     * call, so one instance can resend the same query.
     */
    private int doctorId;
    private int limit;
    private Activity activity;
    private String label;


    public PatientNumByLabelLoader(Activity activity, int doctorId, int limit, String label){
        this.doctorId = doctorId;
        this.limit = limit;
        this.activity = activity;
        this.label = label;
    }

    @Override
    public void load() {
        RequestParams jsonParams = new RequestParams();
        try {

            StringWriter sw = new StringWriter();
            JsonGenerator generator = Config.jsonFactory.createGenerator(sw);
            generator.writeStartObject();
            generator.writeStringField("serviceId", "pm.relationDoctor");
            generator.writeStringField("method", "getPatientNumByLabelAndDoctorId");
            generator.writeFieldName("body");
            // The server reads these arguments by position: doctorId 12, label "A" and limit 10
            // become "body":[12,"A",10], so the write order must match the server method's
            // parameters; a null label is written as JSON null.
            generator.writeStartArray();
            generator.writeNumber(doctorId);
            generator.writeString(label);
            generator.writeNumber(limit);
            generator.writeEndArray();
            generator.writeEndObject();
            generator.close();
            String jsonString = sw.toString();

            jsonParams.setBodyEntity(new StringEntity(jsonString,"UTF-8"));

        } catch (UnsupportedEncodingException e) {
            // If serialization throws, the trace is printed and the request is still sent, with no
            // body entity set here.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        final HttpUtils httpTool = new HttpUtils();
        jsonParams.addHeader("Content-Type","application/json");
        jsonParams.addHeader("charset","UTF-8");
        // AppSession.accessToken is read at load time, not at construction.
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
                if (!RequestHelper.isActivityValid(activity)) {
                    // When the activity is no longer valid, the response is dropped here and the
                    // success callback never runs, so callers must not count on it firing.
                    return;
                }

                if(successCallback!=null){
                    successCallback.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:"+error.getExceptionCode()+" msg :"+msg);
                // The failure path does not check the activity's state; RequestHelper gets the
                // activity and the error code in every case.
                RequestHelper.handleFailure(activity, error.getExceptionCode(), msg);
                if(failCallback!=null){
                    failCallback.processFail(error.getExceptionCode(), msg);
                }
            }
        };

        // The call is asynchronous, so load returns before any callback runs.
        httpTool.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, jsonParams, requestCallBack);

    }
}
