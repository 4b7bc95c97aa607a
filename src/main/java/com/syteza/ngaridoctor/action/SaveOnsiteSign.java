/*
 * Saves an on-site sign record for a patient and a doctor through the sign-record service's
 * saveSign method. The body array mixes one object and two strings: the sign bean, then mpiId,
 * then doctorId. All four fields are public and read when send() runs, so values set on them after
 * construction are the ones sent. The reply reaches the inherited callbacks through the anonymous
 * RequestCallBack.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.ResponseHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.model.OnsiteSignBean;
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

public class SaveOnsiteSign extends ActionCallbacks {

    /**
     * Checked before success is forwarded and handed to the shared failure handler.
     */
    public Activity activity;
    public OnsiteSignBean sign;
    public String mpiId;
    public String doctorId;

    public SaveOnsiteSign(Activity activity, OnsiteSignBean sign, String mpiId, String doctorId) {
        super();
        this.activity = activity;
        this.sign = sign;
        this.mpiId = mpiId;
        this.doctorId = doctorId;

    }

    public void send() {
        RequestParams params = new RequestParams();
        try {
            StringWriter stringWriter = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(stringWriter);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "eh.requestSignRecordService");
            jgen.writeStringField("method", "saveSign");
            jgen.writeFieldName("body");
            jgen.writeStartArray();
            // Example envelope:
            // {"serviceId":"eh.requestSignRecordService","method":"saveSign","body":[<sign>,"<mpiId>","<doctorId>"]}.
            // The bean is serialised by the factory's codec, and the three writes must keep this
            // order.
            jgen.writeObject(sign);
            jgen.writeString(this.mpiId);
            jgen.writeString(this.doctorId);
            jgen.writeEndArray();
            jgen.writeEndObject();
            // close() flushes buffered output into stringWriter; reading it earlier could give
            // partial JSON.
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
        // The POST is asynchronous, so send() returns before the sign is saved.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                // Logs only that the connection has started.
                LogUtils.i("conn...");
            }

            // Progress updates are received and ignored.
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                LogUtils.i("--Receive response:" + response.result);
                // A reply arriving after the activity is no longer valid does not reach
                // successCallback.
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
                // The shared handler runs before failCallback, and both get the same exception
                // code and message.
                ResponseHelper.handleFailure(activity, error.getExceptionCode(), msg);
                if (failCallback != null) {
                    failCallback.processFail(error.getExceptionCode(), msg);
                }
            }
        });

    }
}
