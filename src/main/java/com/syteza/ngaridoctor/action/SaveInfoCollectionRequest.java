/*
 * Saves an information-collection record together with its share link by posting both as a bare
 * two-element JSON array. The service id and method are given in headers instead of in the body.
 * Both objects are public fields that send() reads when it runs, so a caller may replace them
 * after construction. The server's answer comes back through the anonymous RequestCallBack to the
 * inherited callbacks.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.ResponseHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.request.SaveInfoCollection;
import com.syteza.ngaridoctor.http.response.GetArticleDetailResponse;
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

public class SaveInfoCollectionRequest extends ActionCallbacks {
    private Activity activity;
    /**
     * Serialised as the first body element.
     */
    public SaveInfoCollection.SaveInfo info;
    /**
     * Serialised as the second body element, after info.
     */
    public GetArticleDetailResponse.Shareurl shareUrl;

    public SaveInfoCollectionRequest(Activity activity, SaveInfoCollection.SaveInfo info, GetArticleDetailResponse.Shareurl shareUrl) {
        super();
        this.activity = activity;
        this.info = info;
        this.shareUrl = shareUrl;

    }

    public void send() {
        RequestParams params = new RequestParams();
        try {
            StringWriter stringWriter = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(stringWriter);
            // The body is [<info>,<shareUrl>], with each element serialised by the codec attached
            // to Config.jsonFactory, so the order of these writes must match what the service
            // method takes.
            jgen.writeStartArray();
            jgen.writeObject(info);
            jgen.writeObject(shareUrl);
            jgen.writeEndArray();
            // Closing flushes the generator's buffer so that toString() sees the full array.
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
        // Because the body holds only arguments, these two headers are what identify the service
        // method being called.
        params.addHeader("X-Service-Method", "saveInfoCollection");
        params.addHeader("X-Service-Id", "micro.infomationService");
        // The request runs asynchronously, and results arrive in the callbacks below.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            // Progress updates are received and ignored.
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                LogUtils.i("--Receive response:" + response.result);
                // Once the activity is no longer valid, the reply is logged but successCallback is
                // skipped.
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
                // Failure reporting goes to the shared handler before failCallback.
                ResponseHelper.handleFailure(activity, error.getExceptionCode(), msg);
                if (failCallback != null) {
                    failCallback.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
