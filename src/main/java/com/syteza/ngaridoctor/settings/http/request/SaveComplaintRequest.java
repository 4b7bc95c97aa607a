/*
 * Sends one ComplaintRecord to the remote complaint service and reports the outcome through the
 * success and failure listeners inherited from ActionCallbacks. send() serializes the record into
 * a one-element JSON array and sets headers that name the service id, the method and the access
 * token. It then posts the request asynchronously to the shared JSON request URL. Listeners must
 * be set before send() is called for the result to reach them.
 */
package com.syteza.ngaridoctor.settings.http.request;

import com.android.sys.action.ActionCallbacks;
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

import eh.entity.base.ComplaintRecord;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class SaveComplaintRequest extends ActionCallbacks {
    private ComplaintRecord complaint;

    public SaveComplaintRequest(ComplaintRecord complaint) {
        this.complaint = complaint;
    }

    public void send() {
        RequestParams requestParams = new RequestParams();
        try {
            final StringWriter writer = new StringWriter();

            // Writes the record as the only element of an array, giving a body of the form [ {...}
            // ].
            final JsonGenerator gen = Config.jsonFactory.createGenerator(writer);
            gen.writeStartArray();
            gen.writeObject(this.complaint);
            gen.writeEndArray();
            // close() flushes the generator into the writer; reading the writer before this could
            // give an incomplete body.
            gen.close();

            String reqStr = writer.toString();
            requestParams.setBodyEntity(new StringEntity(reqStr, "UTF-8"));

        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }


        HttpUtils ut = new HttpUtils();
        requestParams.addHeader("Content-Type", "application/json");
        requestParams.addHeader("X-Service-Method", "saveEvaComplaint");
        requestParams.addHeader("X-Service-Id", "ev.evaComplaintRecordService");
        requestParams.addHeader("charset", "UTF-8");
        // The token is read when send() runs, so a later change to AppSession.accessToken affects
        // only later sends.
        requestParams.addHeader("X-Access-Token", AppSession.accessToken);


        // The callbacks below run after the request finishes, while send() itself returns straight
        // away.
        ut.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, requestParams, new RequestCallBack<String>() {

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
                // Passes the whole ResponseInfo on; with no listener set, the response is only
                // logged.
                if (SaveComplaintRequest.this.onSuccessListener != null) {
                    SaveComplaintRequest.this.onSuccessListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // Forwards the exception code and message; as with success, a missing listener
                // leaves only the log entry.
                if (SaveComplaintRequest.this.onFailListener != null) {
                    SaveComplaintRequest.this.onFailListener.processFail(error.getExceptionCode(), msg);
                }
            }

        });
    }
}
