/*
 * Sends one JSON POST asking the recipe sign service to continue signing a recipe after a check
 * failed, and hands the outcome to the listeners inherited from BaseHttpRequest. The constructor
 * only stores the activity, recipe and detail list; continueSignAfterCheckFailed serializes them
 * into an envelope with serviceId, method and a body array, adds headers including the session
 * access token, and sends it with xUtils HttpUtils. Success reaches the listener only while the
 * activity is alive, while a failure always goes to AppResources.handleFailure first and then to
 * the fail listener.
 */
package com.syteza.ngaridoctor.recipe.request;

import android.app.Activity;

import com.android.sys.component.AppResources;
import com.android.sys.http.BaseHttpRequest;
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

import eh.entity.cdr.Recipe;
import eh.entity.cdr.Recipedetail;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class ContinueSignRequest extends BaseHttpRequest {
    private Activity activity;
    private Recipe recipe;
    private List<Recipedetail> recipeDetails;

    public ContinueSignRequest(Activity activity, Recipe recipe, List<Recipedetail> recipeDetails) {
        this.recipe = recipe;
        this.recipeDetails = recipeDetails;
        this.activity = activity;
    }


    public void continueSignAfterCheckFailed() {
        RequestParams params = new RequestParams();
        try {
            StringWriter writer = new StringWriter();
            // The generator writes into the StringWriter, so the JSON text is read from the writer
            // only after the generator is closed below.
            JsonGenerator jgen = Config.jsonFactory.createGenerator(writer);

            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "eh.recipeSignService");
            jgen.writeStringField("method", "continueSignAfterCheckFailed");
            jgen.writeFieldName("body");

            // The body is a positional array holding the recipe and then the detail list, giving
            // e.g.
            // {"serviceId":"eh.recipeSignService","method":"continueSignAfterCheckFailed","body":[{...},[...]]}.
            jgen.writeStartArray();
            jgen.writeObject(recipe);
            jgen.writeObject(recipeDetails);
            jgen.writeEndArray();

            jgen.writeEndObject();
            // Closing flushes any buffered output into the writer; calling toString before this
            // could return truncated JSON.
            jgen.close();
            String param = writer.toString();
            StringEntity entity = new StringEntity(param, "UTF-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils client = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        //设置传送数据的格式
        params.addHeader("charset", "UTF-8");
        // The token is read from AppSession at send time, so a token refreshed after construction
        // is still used.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        client.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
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
                // Returning here keeps the success listener from touching a screen that has
                // already finished.
                if (!AppResources.isActivityAlive(activity)) {
                    return;
                }
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // The shared failure handling runs before the caller's own fail listener.
                AppResources.handleFailure(activity,error.getExceptionCode(),msg);
                if (failListener != null) {
                    failListener.processFail(error.getExceptionCode(), msg);
                }
            }

        });

    }

}
