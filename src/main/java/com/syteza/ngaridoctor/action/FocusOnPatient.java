/*
 * Posts a relation-doctor record and a list of patient ids to the relation-patient service's
 * focuseOnThePatient method. The reply goes to the inherited callbacks. The body array carries two
 * arguments: the doctor object first and the id list second, both serialised through the factory's
 * codec. Only references to the doctor and the list are stored, so their contents at the time
 * send() runs are what gets sent.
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

import eh.entity.mpi.RelationDoctor;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class FocusOnPatient extends ActionCallbacks {

    private Activity activity;
    private RelationDoctor doctor;
    /**
     * The list becomes a nested JSON array. For example, ids "a1" and "b2" yield a body of
     * [<doctor>,["a1","b2"]], and an empty list sends [] as the second argument.
     */
    private List<String> patientIds;

    public FocusOnPatient(Activity activity, RelationDoctor doctor, List<String> patientIds) {
        super();
        this.activity = activity;
        this.doctor = doctor;
        this.patientIds = patientIds;

    }

    public void send() {
        RequestParams params = new RequestParams();
        try {
            StringWriter stringWriter = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(stringWriter);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "pm.relationPatient");
            jgen.writeStringField("method", "focuseOnThePatient");
            jgen.writeFieldName("body");
            jgen.writeStartArray();
            // Both writeObject calls depend on Config.jsonFactory having a codec that can
            // serialise beans and lists.
            jgen.writeObject(doctor);
            jgen.writeObject(patientIds);
            jgen.writeEndArray();
            jgen.writeEndObject();
            // Closing flushes buffered output so that stringWriter holds the complete envelope.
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
        // The call returns at once, and the callbacks run when the POST completes.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                // Only logs that the connection is starting; no state is changed.
                LogUtils.i("conn...");
            }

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
                // Failures go to the shared handler first and then to failCallback if one is set.
                ResponseHelper.handleFailure(activity, error.getExceptionCode(), msg);
                if (failCallback != null) {
                    failCallback.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }

}
