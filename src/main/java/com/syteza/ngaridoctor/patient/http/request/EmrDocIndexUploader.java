/*
 * Sends a list of EMRAddBean records as one JSON POST to Config.jsonRequestUrl, addressed to
 * service ecdr.otherdocService and method uploadDocIndexs, with the session access token in a
 * header. The constructor only stores the activity and the list. upload() builds the body, sends
 * it asynchronously through xUtils HttpUtils, and passes the outcome to the successListener or
 * failCallback inherited from ActionCallbacks, so those must be set before upload() is called.
 */
package com.syteza.ngaridoctor.patient.http.request;

import android.app.Activity;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.ActivityUtils;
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

import eh.entity.cdr.EMRAddBean;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class EmrDocIndexUploader extends ActionCallbacks {
    /**
     * Checked before success is delivered, and passed to the shared error handler when the request
     * fails.
     */
    private Activity activity;

    public EmrDocIndexUploader(Activity activity, List<EMRAddBean> emrList) {

        this.emrList = emrList;
        this.activity = activity;
    }


    private List<EMRAddBean> emrList;


    /**
     * 上传病历文档索引
     */
    public void upload() {
        RequestParams params = new RequestParams();
        try {
            StringWriter ss = new StringWriter();
            JsonGenerator generator = Config.jsonFactory.createGenerator(ss);
            // {"serviceId":..., "method":..., "body":[emrList]}
            generator.writeStartObject();
            generator.writeStringField("serviceId", "ecdr.otherdocService");
            generator.writeStringField("method", "uploadDocIndexs");
            generator.writeFieldName("body");
            generator.writeStartArray();
            // The list goes inside the array opened just above, so body is an array whose only
            // element is emrList as the factory's codec writes it.
            generator.writeObject(emrList);
            generator.writeEndArray();
            generator.writeEndObject();
            // Closing flushes the generator's buffer into the StringWriter, so ss must not be read
            // before this call.
            generator.close();
            String param = ss.toString();
            params.setBodyEntity(new StringEntity(param, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // Read when upload() runs, so the token sent is whatever the session holds at that moment.
        params.addHeader("X-Access-Token", AppSession.accessToken);

        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // Drops the success callback once the activity is no longer active, so listeners
                // never act on a finished screen; the failure path below reports regardless of
                // this check.
                if (!ActivityUtils.isActive(activity)) {
                    return;
                }
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                ActivityUtils.handleError(activity, error.getExceptionCode(), msg);
                if (failCallback != null)
                    failCallback.processFail(error.getExceptionCode(), msg);
            }

        });
    }
}
