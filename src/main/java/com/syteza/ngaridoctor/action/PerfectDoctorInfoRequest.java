/*
 * Submits a DoctorInfo object together with a doctor id to eh.doctorAppPerfectInfoService. Unlike
 * the other requests in this package, the JSON body is only the bare argument array, and the
 * service and method are named in the X-Service-Id and X-Service-Method headers. No activity is
 * held, so responses go to the inherited successListener or failCallback with no liveness check
 * and no ActivityUtils error handling.
 */
package com.syteza.ngaridoctor.action;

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

import eh.entity.base.DoctorInfo;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class PerfectDoctorInfoRequest extends ActionCallbacks {
    /**
     * Serialized whole through writeObject, so the JSON fields sent follow the generator codec's
     * mapping of DoctorInfo.
     */
    private DoctorInfo doctorInfo;
    private int doctorId;

    public PerfectDoctorInfoRequest(DoctorInfo doctorInfo, int doctorId) {
        this.doctorInfo = doctorInfo;
        this.doctorId = doctorId;
    }

    @Override
    public void send() {
        RequestParams params = new RequestParams();
        try {
            StringWriter doctor = new StringWriter();
            // 生成JSON请求体
            JsonGenerator generator = Config.jsonFactory.createGenerator(doctor);
            // The body is a two-element array [doctorInfo, doctorId], for example [{...},15], with
            // no serviceId and method envelope around it.
            generator.writeStartArray();
            generator.writeObject(doctorInfo);
            generator.writeNumber(doctorId);
            generator.writeEndArray();
            generator.close();
            String body = doctor.toString();
            StringEntity entity = new StringEntity(body, HTTP.UTF_8);
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        // These two headers take the place of the serviceId and method fields that the other
        // requests write into the body.
        params.addHeader("X-Service-Id", "eh.doctorAppPerfectInfoService");
        params.addHeader("X-Service-Method", "perfectPersonalInformation");
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", HTTP.UTF_8);
        params.addHeader("X-Access-Token", AppSession.accessToken);
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // With no activity to check, the listener is called even if the screen that
                // started the request has finished.
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.d("onFailure:" + e.getExceptionCode() + " msg :" + s);
                // Only the fail callback sees the error; this class shows nothing to the user.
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
