/*
 * Searches, page by page, for the doctors related to a doctor whose names match a given string,
 * through pm.relationDoctor findThreePagesByName. The search inputs and paging values are fixed by
 * the constructor and have no setters, so asking for another start value means creating a new
 * instance. load serializes the arguments, adds the JSON and token headers, and sends the request
 * asynchronously. A successful reply reaches the success callback only while the activity is
 * valid, and failures go through RequestHelper first.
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
 * description:按姓名分页查找关系医生
 */
public class RelationDoctorPageSearch extends ActionCallbacks {

    /**
     * start and limit are sent as they are; nothing here checks their range, so zero or negative
     * values reach the server unchanged.
     */
    private int start;
    private int limit;
    private int doctorId;
    private String name;
    private Activity activity;

    public RelationDoctorPageSearch(Activity activity, int start, int limit, int doctorId,String name){
        this.start = start;
        this.limit = limit;
        this.doctorId = doctorId;
        this.name = name;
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
            generator.writeStringField("method", "findThreePagesByName");
            generator.writeFieldName("body");
            // The body order differs from the constructor's: name, start, doctorId, limit. For
            // name "abc", start 0, limit 10 and doctorId 3 the body is ["abc",0,3,10]; a null name
            // becomes JSON null.
            generator.writeStartArray();
            generator.writeString(name);
            generator.writeNumber(start);
            generator.writeNumber(doctorId);
            generator.writeNumber(limit);
            generator.writeEndArray();
            generator.writeEndObject();
            generator.close();
            String jsonString = sw.toString();

            jsonParams.setBodyEntity(new StringEntity(jsonString,"UTF-8"));

        } catch (UnsupportedEncodingException e) {
            // If this throws, the trace is printed and the request still goes out, with no body
            // entity set here.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        final HttpUtils httpTool = new HttpUtils();
        jsonParams.addHeader("Content-Type","application/json");
        jsonParams.addHeader("charset","UTF-8");
        // The token is read from AppSession on each load call.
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
                    // The response is dropped once the activity is no longer valid, so the success
                    // callback does not run.
                    return;
                }

                if(successCallback!=null){
                    successCallback.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:"+error.getExceptionCode()+" msg :"+msg);
                // The failure path runs whatever the activity's state, first through RequestHelper
                // and then through the caller's fail callback.
                RequestHelper.handleFailure(activity, error.getExceptionCode(), msg);
                if(failCallback!=null){
                    failCallback.processFail(error.getExceptionCode(), msg);
                }
            }
        };

        // This is asynchronous, so the results arrive only through requestCallBack.
        httpTool.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, jsonParams, requestCallBack);

    }
}
