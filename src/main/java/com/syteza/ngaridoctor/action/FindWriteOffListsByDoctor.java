/*
 * Fetches one page of a doctor's service write-off list, filtered by a status code, by posting the
 * arguments as a bare JSON array. Unlike envelope-style requests, it carries the service and
 * method names in X-Service-ID and X-Service-Method headers instead of in the body. The public
 * fields hold the arguments and are read only when send() runs. A caller can therefore change them
 * between construction and sending, for example to request the next page with the same instance.
 */
package com.syteza.ngaridoctor.action;

import android.support.v4.app.FragmentActivity;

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

/**
 * 医生获取服务核销列表
 *
 */
public class FindWriteOffListsByDoctor extends ActionCallbacks {
    //医生id
    public int doctorId;
    /**
     * 页码
     */
    public int pageNo;
    /**
     * page size
     */
    public int pageSize = 15;
    /**
     * Service status
     */
    public int status;
    /**
     * context
     */
    private FragmentActivity activity;

    /**
     * @param activity
     * @param id       doctor id
     * @param no       page no
     * @param pageSize pageSize
     * @param type     service status
     */
    public FindWriteOffListsByDoctor(FragmentActivity activity, int id, int no, int pageSize, int type) {
        // The field's default of 15 is replaced here by the caller's pageSize argument.
        super();
        this.activity = activity;
        this.doctorId = id;
        this.pageNo = no;
        this.status = type;
        this.pageSize = pageSize;
    }

    public void send() {
        RequestParams params = new RequestParams();
        try {
            StringWriter stringWriter = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(stringWriter);
            // The body is only the argument list. For example, doctor 5, page 1, size 15 and
            // status 0 give [5,1,15,0], so the write order must match the parameter order the
            // service expects.
            jgen.writeStartArray();
            jgen.writeNumber(doctorId);
            jgen.writeNumber(pageNo);
            jgen.writeNumber(pageSize);
            jgen.writeNumber(status);

            jgen.writeEndArray();
            // Closing flushes the generator into stringWriter before toString() reads it.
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
        // These two headers carry the routing that the bare array body lacks.
        params.addHeader("X-Service-ID", "vad.doctorWriteOffService");
        params.addHeader("X-Service-Method", "findServiceWriteOffListsByDoctorId");
        // The request is asynchronous, and fields changed after this call do not affect the body
        // already built.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                LogUtils.i("--Receive response:" + response.result);
                // A reply that arrives once the activity is no longer valid is dropped before
                // reaching successCallback.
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
                // The shared handler sees the failure before failCallback does, with the same
                // exception code and message.
                ResponseHelper.handleFailure(activity, error.getExceptionCode(), msg);
                if (failCallback != null) {
                    failCallback.processFail(error.getExceptionCode(), msg);
                }
            }

        });

    }
}
