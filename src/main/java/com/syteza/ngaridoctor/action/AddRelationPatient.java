/*
 * Sends one patient record to the relation-patient service as a JSON POST and passes the reply to
 * the callbacks inherited from ActionCallbacks. The constructor only stores the activity and the
 * patient. send() builds the request envelope, adds the session token header and fires the
 * request. The outcome comes back later through the anonymous RequestCallBack.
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

import eh.entity.mpi.RelationPatient;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.http.entity.StringEntity;

/**
 * successCallback and failCallback come from ActionCallbacks and are each checked for null before
 * use, so a caller may leave either unset.
 */
public class AddRelationPatient extends ActionCallbacks {

    private Activity activity;
    private RelationPatient patient;

    public AddRelationPatient(Activity activity, RelationPatient patient) {
        super();
        this.activity = activity;
        this.patient = patient;
    }

    public void send() {
        RequestParams params = new RequestParams();
        try {
            StringWriter stringWriter = new StringWriter();
            // JSON is streamed into an in-memory StringWriter, and the result is
            // {"serviceId":"pm.relationPatient","method":"addRelationPatient","body":[<patient>]},
            // where the body array holds the method's arguments in order.
            JsonGenerator jgen = Config.jsonFactory.createGenerator(stringWriter);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "pm.relationPatient");
            jgen.writeStringField("method", "addRelationPatient");
            jgen.writeFieldName("body");
            jgen.writeStartArray();
            // writeObject serialises the patient bean through the codec attached to
            // Config.jsonFactory, so the factory needs one for this call to work.
            jgen.writeObject(patient);
            jgen.writeEndArray();
            jgen.writeEndObject();
            // close() flushes the generator's buffer into stringWriter, so toString() must come
            // after it or the JSON may be cut short.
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
        // send returns without waiting for the server, and the callbacks below run once the POST
        // to Config.jsonRequestUrl finishes.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {

                LogUtils.i("--Receive response:" + response.result);
                // A reply that arrives after the activity stops being valid is logged but not
                // passed to successCallback.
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
                // The shared failure handling runs first, then the caller's failCallback receives
                // the same code and message.
                ResponseHelper.handleFailure(activity, error.getExceptionCode(), msg);
                if (failCallback != null) {
                    failCallback.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }

}
