/*
 * Requests account totals grouped by month from the JSON endpoint. It posts service
 * eh.doctorAccountDetail, method findInTotalByMonth, with a body of type, startDate and endDate.
 * Arguments are captured in the constructor, and request() serializes them, attaches the JSON and
 * token headers, and posts asynchronously. The result reaches the inherited successCallback or
 * failCallback, which must be assigned before request() runs. A response that arrives after the
 * activity is gone is ignored, but failures are still passed to the activity helper and
 * failCallback.
 */
package com.syteza.ngaridoctor.settings.action;

import android.app.Activity;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.ActivityRequestHelper;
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
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class AccountByMonthAction extends ActionCallbacks{
    private int type;
    private String startDate;
    private String endDate;
    @SuppressWarnings("unused")
    private Activity activity;

    /**
     * @param startDate 初始日期
     * @param endDate 结束日期
     * @param activity
     * @param type 类别编号
     * */
    public AccountByMonthAction(Activity activity,int type, String startDate, String endDate) {
        // Only stores the arguments; the HTTP call happens in request().
        this.type = type;
        this.startDate = startDate;
        this.endDate = endDate;
        this.activity = activity;
    }

    public void request() {
        RequestParams params = new RequestParams();
        try {

            StringWriter writer = new StringWriter();

            JsonGenerator jgen = Config.jsonFactory.createGenerator(writer);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "eh.doctorAccountDetail");
            jgen.writeStringField("method","findInTotalByMonth");
            jgen.writeFieldName("body");
            // The server reads the body by position: the number type first, then the two date
            // strings, e.g. [1,"s","e"].
            jgen.writeStartArray();
            jgen.writeNumber(type);
            jgen.writeString(startDate);
            jgen.writeString(this.endDate);
            jgen.writeEndArray();

            jgen.writeEndObject();
            jgen.close();

            String json = writer.toString();
            // Then you can create the StringEntity as follows
            params.setBodyEntity(new StringEntity(json, "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type","application/json");
        params.addHeader("charset","UTF-8");
        // The current session token is read from AppSession each time request() is called.
        params.addHeader("X-Access-Token", com.syteza.ngaridoctor.AppSession.accessToken);
        // Asynchronous: request() returns before any callback runs.
        http.send(HttpRequest.HttpMethod.POST,
                com.syteza.ngaridoctor.Config.jsonRequestUrl,
                params,
                new RequestCallBack<String>() {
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
                        // Once the activity has finished, the response is logged and then
                        // discarded without calling successCallback.
                        if(!ActivityRequestHelper.isActivityAlive(activity)) {
                            return;
                        }
                        if(successCallback != null) successCallback.processSuccess(responseInfo);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                        // Failures are not gated on activity state; the helper runs first, then
                        // failCallback if one is set.
                        ActivityRequestHelper.handleFailure(activity, error.getExceptionCode(), msg);
                        if(failCallback != null) failCallback.processFail(error.getExceptionCode(), msg);
                    }
                });
    }
}
