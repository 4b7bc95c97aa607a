/*
 * Asks the server for the business description list by posting a JSON envelope with a serviceId, a
 * method name and an empty body array to Config.jsonRequestUrl. load builds the envelope with the
 * shared Config.jsonFactory, adds the JSON and access-token headers, and sends the request through
 * xUtils HttpUtils. The reply comes back later on the anonymous RequestCallBack, which passes it
 * to the inherited successCallback or failCallback when one is set. Callers should assign those
 * callbacks before load, because the result arrives asynchronously.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.request.RequestHelper;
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

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * description:查询业务描述列表
 */
public class DescriptionListLoader extends ActionCallbacks {

    /**
     * Passed to RequestHelper.handleFailure when the request fails; the success path in this class
     * does not consult it.
     */
    private Activity activity;

    public DescriptionListLoader(Activity activity){
        this.activity = activity;
    }

    @Override
    public void load() {
        RequestParams jsonParams = new RequestParams();
        try {

            // The envelope is written to an in-memory writer so the full text exists before the
            // entity is built; the result is
            // {"serviceId":"eh.bussDescription","method":"queryDescriptionList","body":[]}.
            StringWriter sw = new StringWriter();
            JsonGenerator generator = Config.jsonFactory.createGenerator(sw);
            generator.writeStartObject();
            generator.writeStringField("serviceId","eh.bussDescription");
            generator.writeStringField("method", "queryDescriptionList");
            // The body array holds positional arguments for the server method; this call passes
            // none, so the array stays empty.
            generator.writeFieldName("body");
            generator.writeStartArray();
            generator.writeEndArray();
            generator.writeEndObject();
            generator.close();
            String jsonString = sw.toString();
            jsonParams.setBodyEntity(new StringEntity(jsonString,"UTF-8"));

        } catch (UnsupportedEncodingException e) {
            // If building throws, the trace is printed and load carries on, so the request below
            // still goes out with no body entity set by this method.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        final HttpUtils httpTool = new HttpUtils();
        jsonParams.addHeader("Content-Type","application/json");
        jsonParams.addHeader("charset","UTF-8");
        // The token is read from AppSession when load runs, so a later change to it does not
        // affect a request that has already been built.
        jsonParams.addHeader("X-Access-Token", AppSession.accessToken);

        RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {

            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:"+responseInfo.result);

                // The response is forwarded without any check on the activity's state, and only
                // when a success callback has been assigned.
                if(successCallback!=null){
                    successCallback.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:"+error.getExceptionCode()+" msg :"+msg);
                // RequestHelper handles the failure first, and it does so whether or not a fail
                // callback is set.
                RequestHelper.handleFailure(activity, error.getExceptionCode(), msg);
                if(failCallback!=null){
                    failCallback.processFail(error.getExceptionCode(), msg);
                }
            }
        };

        // send returns at once; the outcome arrives only through requestCallBack.
        httpTool.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, jsonParams, requestCallBack);
    }
}
