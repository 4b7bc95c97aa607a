/*
 * Queries pm.followQueryService for a month schedule, passing a type code and a formatted
 * timestamp. send() first turns the Date into a string, then sets the headers, writes the argument
 * list and posts it asynchronously. Replies go to the listeners inherited from ActionCallbacks. A
 * success is dropped if the activity is no longer alive, and any failure goes through
 * ActivityUtils.handleError before the fail callback.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.component.ActivityUtils;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.utils.DateUtils;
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
import java.util.Date;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class MonthScheduleRequest extends ActionCallbacks {
    private int typeCode;
    private Activity activity;
    /**
     * Nullable; when it is null, send skips the formatting step.
     */
    private Date date;
    /**
     * Set only inside send. With a null date it keeps its previous value, which is null until a
     * send with a non-null date has run.
     */
    private String formattedDate;

    public MonthScheduleRequest(Activity activity, int typeCode, Date date) {
        this.typeCode = typeCode;
        this.activity = activity;
        this.date = date;
    }

    @Override
    public void send() {
        if (null != date){
            // The pattern yields a 19-character string of the date and 24-hour time, seconds
            // included.
            formattedDate = DateUtils.format(date, "yyyy-MM-dd HH:mm:ss");
        }
        // Here the headers are set before the body is built; both only collect on params, so this
        // order has no effect on the request.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", HTTP.UTF_8);
        params.addHeader("X-Access-Token", AppSession.accessToken);
        try {
            StringWriter jsBody = new StringWriter();
            // 生成JSON请求体
            JsonGenerator generator = Config.jsonFactory.createGenerator(jsBody);
            generator.writeStartObject();
            generator.writeStringField("serviceId", "pm.followQueryService");
            generator.writeStringField("method", "findMyScheduleWithMonth");
            generator.writeFieldName("body");
            generator.writeStartArray();
            // The arguments are [typeCode, formattedDate]. When formattedDate is null, writeString
            // emits a JSON null in its place.
            generator.writeNumber(typeCode);
            generator.writeString(formattedDate);
            generator.writeEndArray();
            generator.close();

            String body = jsBody.toString();
            StringEntity entity = new StringEntity(body, HTTP.UTF_8);
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The request is sent asynchronously, and the outcome comes back through the callback
        // below.
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // Drops the success once the activity has finished, after the raw response has
                // been logged.
                if (!ActivityUtils.isActivityAlive(activity))
                    return;
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.d("onFailure:" + e.getExceptionCode() + " msg :" + s);
                // Every failure goes to handleError first, then to the fail callback if one is
                // set.
                ActivityUtils.handleError(activity, e.getExceptionCode(), s);
                if (failCallback != null) {
                    failCallback.processFail(e.getExceptionCode(), s);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
        });
    }
}
