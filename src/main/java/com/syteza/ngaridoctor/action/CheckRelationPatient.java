/*
 * Asks the relation-patient service's isRelationPatient method about a doctor id and a status. The
 * reply goes to the inherited callbacks. send() serialises the two stored values into a JSON
 * envelope, attaches the session token from AppSession and posts it. Results arrive later in the
 * anonymous RequestCallBack.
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

public class CheckRelationPatient extends ActionCallbacks {
    private Activity activity;
    private String doctorId;
    /**
     * Written as a JSON number, not a string, and forms the second body argument.
     */
    private int status;

    public CheckRelationPatient(Activity activity, String doctorId, int status) {
        super();
        this.activity = activity;
        this.doctorId = doctorId;
        this.status = status;

    }

    /**
     * Example: doctorId "12" and status 1 produce
     * {"serviceId":"pm.relationPatient","method":"isRelationPatient","body":["12",1]}.
     */
    public void send() {
        RequestParams params = new RequestParams();
        try {
            StringWriter stringWriter = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(stringWriter);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "pm.relationPatient");
            jgen.writeStringField("method", "isRelationPatient");
            jgen.writeFieldName("body");
            jgen.writeStartArray();
            // The body array carries arguments by position, so swapping these two writes changes
            // what the server receives.
            jgen.writeString(doctorId);
            jgen.writeNumber(status);
            jgen.writeEndArray();
            jgen.writeEndObject();
            jgen.close();

            String json = stringWriter.toString();
            // The UnsupportedEncodingException that StringEntity can throw is an IOException, so
            // this one catch covers both the generator and the entity.
            params.setBodyEntity(new StringEntity(json, "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token is read from AppSession when send() runs, not at construction, so a token
        // refreshed in between is the one sent.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> response) {

                LogUtils.i("--Receive response:" + response.result);
                // Without this check, successCallback could run for a screen that is no longer
                // valid; the reply is still logged above.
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
                // Failure handling and failCallback both run regardless of the activity check done
                // on the success path.
                ResponseHelper.handleFailure(activity, error.getExceptionCode(), msg);
                if (failCallback != null) {
                    failCallback.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }

}
