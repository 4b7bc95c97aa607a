/*
 * Updates the note on a patient relation through the relation-patient service's updateNote method.
 * Three strings are sent as positional body arguments: mpiId, doctorId and note. The reply is
 * passed to the inherited callbacks once the asynchronous POST finishes.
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

public class UpdateRelationNote extends ActionCallbacks {

    private Activity activity;
    private String mpiId;
    private String doctorId;
    private String note;

    public UpdateRelationNote(Activity activity, String mpiId, String doctorId, String note) {
        super();
        this.activity = activity;
        this.mpiId = mpiId;
        this.doctorId = doctorId;
        // The note is stored as given and written as the third body element.
        this.note = note;
    }

    public void send() {
        RequestParams params = new RequestParams();
        try {
            StringWriter stringWriter = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(stringWriter);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "pm.relationPatient");
            jgen.writeStringField("method", "updateNote");
            jgen.writeFieldName("body");
            jgen.writeStartArray();
            jgen.writeString(mpiId);
            jgen.writeString(doctorId);
            // Example: mpiId "p1", doctorId "d9" and note "follow up" give a body of
            // ["p1","d9","follow up"]. The generator escapes quotes and line breaks in the note,
            // so the JSON stays well formed.
            jgen.writeString(note);
            jgen.writeEndArray();
            jgen.writeEndObject();
            // Closing flushes the generator so that the whole envelope is in stringWriter.
            jgen.close();

            String json = stringWriter.toString();
            // Encoding the entity as UTF-8 keeps non-ASCII note text intact, in line with the
            // charset header set below.
            params.setBodyEntity(new StringEntity(json, "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        params.addHeader("X-Access-Token", AppSession.accessToken);
        // The call returns immediately, and the callbacks run when the server answers or the
        // request fails.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> response) {

                LogUtils.i("--Receive response:" + response.result);
                // Success is forwarded only while the activity is still valid.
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
                // Shared failure handling runs before the caller's failCallback.
                ResponseHelper.handleFailure(activity, error.getExceptionCode(), msg);
                if (failCallback != null) {
                    failCallback.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }

}
