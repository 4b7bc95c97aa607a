/*
 * Exposes native features to JavaScript running in a WebView: toast messages, reading and writing
 * the runtime patient record as JSON, reading system configuration, a date-time picker, and data
 * requests to the host server. Each bridged method is called off the UI thread, so any step that
 * touches views or dialogs is posted to the WebView, and results go back to the page by loading a
 * "javascript:" URL that calls a page function. findData builds a request path, fetches it over
 * HTTP, unwraps the server envelope and returns the payload to the named JS function. The
 * pendingRequests counter is shared by overlapping findData calls so that one progress indicator
 * covers them all.
 */
package com.tortalix.business.patientinfo.activity.nis;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tortalix.common.base.ProgressIndicator;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.common.doctor.model.PatientInfo;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.envrionment.SYSConfig;
import com.tortalix.lib.common.log.L;
import com.tortalix.lib.common.runtime_info.InstanceEmptyException;
import com.tortalix.lib.common.runtime_info.RuntimeInfoManager;
import com.tortalix.lib.common.util.JSON;
import com.tortalix.lib.common.widget.datepicker.DateFormatHolder;
import com.tortalix.lib.common.widget.datepicker.DateTimePickerDialog;
import com.tortalix.lib.common.widget.datepicker.OnDatePickListener;
import com.tortalix.lib.common.widget.datepicker.PickResult;
import com.tortalix.lib.common.widget.datepicker.PickerInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView与JS的接口类。
 * <p>将Android应用中的功能封装到本类，通过
 * {@link android.webkit.WebView#addJavascriptInterface(Object, String)}加载到html的JS运行环境中，
 * 方便JS直接调用本类的方法。</p>
 */
public final class NisJsBridge {

    /**
     * 所在Activity的上下文。
     */
    Context context;

    /**
     * 进度条控制器。
     */
    ProgressIndicator progressIndicator;

    /**
     * 所属的WebView。
     */
    WebView webView;

    /**
     * 初始化Javascript接口类，并接收WebView对象。
     *
     * @param progressIndicator 加载进度条控制器。
     * @param webView           要操作的WebView。
     */
    NisJsBridge(ProgressIndicator progressIndicator, WebView webView) {
        this.progressIndicator = progressIndicator;
        this.webView = webView;
        if (this.progressIndicator != null) {
            // The context is taken from the progress indicator, so with a null indicator it stays
            // null, and every method that passes it on receives null.
            this.context = progressIndicator.asContext();
        }
    }

    /// ============ 直接在本类中定义需要明确定义的接口 ============

    /**
     * Javascript接口，以Toast展示信息。
     *
     * @param message 要展示的信息。
     */
    @JavascriptInterface
    public final void alert(String message) {
        L.d(this, "alert", "message = " + message);
        if (progressIndicator != null) {
            progressIndicator.showShortToast(message);
        }
    }

    /**
     * Javascript接口，获取运行时的病人信息（JSON格式）。
     *
     * @param key 数据的key，仅用于日志。
     */
    @JavascriptInterface
    public final String getData(String key) {
        try {
            // Serializes the PatientInfo held by RuntimeInfoManager; if none is stored, the catch
            // returns a freshly constructed PatientInfo instead, so the page always gets a JSON
            // object.
            String result = JSON.create(RuntimeInfoManager.get(context, PatientInfo.class));
            L.d(this, "getData", "key = " + key + ", data = " + result);
            return result;
        } catch (InstanceEmptyException ex) {
            return JSON.create(new PatientInfo());
        }

    }

    /**
     * Javascript接口，设置运行时的病人信息。
     *
     * @param key  数据的key，仅用于日志。
     * @param data 需要储存的JSON格式数据。
     */
    @JavascriptInterface
    public final void setData(String key, String data) {
        L.d(this, "setData", "key = " + key + ", data = " + data);
        // The key is only logged; the whole runtime PatientInfo is replaced by whatever the JSON
        // parses to.
        RuntimeInfoManager.set(context, JSON.parseIgnoreException(data, PatientInfo.class));
    }

    /**
     * Javascript接口，获取系统配置，结果以JSON数组返回。
     *
     * @param keys 多个配置参数名称，中间以“,”分开
     */
    @JavascriptInterface
    public final String getConfig(String keys) {
        L.d(this, "getConfig", "keys = " + keys);
        List<String> list = new ArrayList<>();
        // Each comma-separated name is looked up separately and its JSON kept in order, e.g. "a,b"
        // yields "[jsonA,jsonB]".
        if (keys.contains(",")) {
            for (String key : keys.split(",")) {
                list.add(SYSConfig.getJson(context, key));
            }
        } else {
            list.add(SYSConfig.getJson(context, keys));
        }
        L.d(this, "getConfig", "list.size = " + list.size());
        if (list.size() == 0) {
            return null;
        }
        StringBuilder result = new StringBuilder("[");
        for (String json : list) {
            result.append(json);
            result.append(",");
        }
        // Drops the trailing comma added after the last element; the length check keeps the
        // opening bracket when nothing was appended.
        if (result.length() > 1) {
            result.deleteCharAt(result.length() - 1);
        }
        result.append("]");
        L.d(this, "getConfig", "result = " + result);
        return result.toString();
    }

    /**
     * Javascript接口，时间选择器。
     * <p>选择结果通过js函数datetimepicker_callback(开始时间, 结束时间)返回。</p>
     * <p>timeSelect为0时，返回yyyyMMdd格式的日期</p>
     * <p>timeSelect为1时，返回yyyyMMddHH:mm的日期</p>
     *
     * @param timeSelect    时间选择器的样式，0日期格式，1日期格式且包含时分
     * @param rangeSelect   时间选择器的样式，0单选模式，1日期范围选择模式
     * @param callback      传入时间选择对话框的回调标识
     * @param minDate       显示的日期下限
     * @param maxDate       显示的日期上限
     * @param defaultBegain 默认选中的时间
     * @param defaultEnd    默认选中的时间
     */
    @JavascriptInterface
    public final void datetimepicker(String timeSelect, String rangeSelect, final String callback, String minDate, String maxDate, String defaultBegain, String defaultEnd) {
        // Sets the formats before the builder reads the date strings below: "yyyyMMddHH:mm" with
        // time and "yyyyMMdd" without.
        DateFormatHolder.setDateFormat("yyyyMMddHH:mm", "yyyyMMdd");

        final PickerInfo pickerInfo = new PickerInfo.Builder()
                .setTimeSelect(TextUtils.equals(timeSelect, "1")).setRangeSelect(TextUtils.equals(rangeSelect, "1"))
                .setMinDate(minDate, false).setMaxDate(maxDate, false)
                .setBeginTime(defaultBegain, false).setEndTime(defaultEnd, false).create();

        // The dialog has to be created and shown on the UI thread, so the work is posted to the
        // WebView instead of running on the bridge thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(context);
                dateTimePickerDialog.init(pickerInfo, callback);
                dateTimePickerDialog.setOnDatePickListener(new OnDatePickListener() {
                    @Override
                    public void datePick(PickResult pickResult) {
                        // The result always goes to the fixed page function
                        // datetimepicker_callback(start, end); the callback argument is handed
                        // only to the dialog's init.
                        webView.loadUrl("javascript:datetimepicker_callback('" + pickResult.startTimeStr + "','" + pickResult.endTimeStr + "')");
                    }
                });
                dateTimePickerDialog.show();
            }
        });
    }

    /**
     * Js接口，根据Provider和Service获取数据，获取后回调指定的js方法。
     *
     * @param provider     Provider的名称。
     * @param service      Service的名称。
     * @param jsonArgs     请求参数的JSON格式字符串。示例：{"key":"value"}
     * @param model        1：显示ProgressDialog，其他：不显示。
     * @param jsFunction   数据获取后回调的js方法名称。
     */
    @JavascriptInterface
    public final void findData(final String provider, final String service, final String jsonArgs, String model,
                               final String jsFunction) {
        L.d(this, "findData", "provider = " + provider + ", service = " + service + ", jsonArgs = " + jsonArgs + ", model = " + model + "jsFunction:" + jsFunction);
        // With model "1" the indicator is shown and the counter raised before the request, so a
        // call that finishes while another is still pending does not hide it.
        if (TextUtils.equals(model, "1")) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Runnables posted to the WebView run on the main thread, where the indicator
                    // can be changed.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        progressIndicator.showProgressIndicator();
                    }
                }
            });
            pendingRequests.incrementAndGet();
        }

        // Runs the HTTP request in line on the calling bridge thread and waits for its string
        // result; null means the request or the server failed.
        String replaceFrom = requestFromNetwork(provider, service, jsonArgs);

        if (TextUtils.equals(model, "1")) {
            // Only the call that brings the counter down to zero hides the indicator; calls
            // without model "1" never touch the counter.
            if (pendingRequests.decrementAndGet() <= 0) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            progressIndicator.dismissProgressIndicator();
                        }
                    }
                });
            }
        }

        final String replaceTo = JSONObject.quote(replaceFrom).replace("%", "\\u0025");
        webView.post(new Runnable() {
            @Override
            public void run() {
                // The result is passed as the single argument of the page function, e.g.
                // jsFunction "show" becomes javascript:show("...").
                webView.loadUrl("javascript:" + jsFunction + "(" + replaceTo + ")");
            }
        });
    }

    /**
     * 待完成的请求数量，用于多个请求同时进行时只显示一个进度框。
     */
    private volatile AtomicInteger pendingRequests = new AtomicInteger();

    /**
     * 从网络请求数据。
     * <p>如果请求失败返回null；服务端返回的错误码大于10000时，会将错误信息弹出到Toast。</p>
     *
     * @return 请求到的结果，如果失败则为null。
     */
    private String requestFromNetwork(String prodiver, String service, String jsonArgs) {
        // The full URL is the cached host plus a path such as /api/data/p/s?a=1.
        String url = GlobalCache.getHost(context) + buildRequestPath(prodiver, service, jsonArgs);
        L.d(this, "findDataFromNetwork", "url = " + url);

        try {
            String result = HttpRequestManager.asyncGetAsString(context, false, url);
            L.d(this, "findDataFromNetwork", "requestResult = " + result);
            if (TextUtils.isEmpty(result)) {
                return null;
            } else {
                // The response is expected as an envelope {success, data} or {success:false, code,
                // message}; a missing field throws JSONException and the catch turns it into null.
                JSONObject jsonObject = new JSONObject(result);
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    return jsonObject.getString("data");
                } else {
                    int errorCode = jsonObject.getInt("code");
                    // Only codes above 10000 show their message as a toast; lower error codes fail
                    // with no message shown.
                    if (errorCode > 10000) {
                        String errorMsg = jsonObject.getString("message");
                        if (progressIndicator != null) {
                            progressIndicator.showShortToast(errorMsg);
                        }
                    }
                }
                return null;
            }
        } catch (IOException | JSONException ex) {
            L.d(this, "findDataFromNetwork", "exception");
            return null;
        }
    }

    /**
     * 根据传入的参数，构造请求的path。
     *
     * @param provider     Provider名称。
     * @param service      Service名称。
     * @param jsonArgsStr  Json格式的参数。
     * @return 格式化好的请求字符串。
     */
    private static String buildRequestPath(String provider, String service, String jsonArgsStr) {
        StringBuilder path = new StringBuilder();
        path.append("/api/data/");
        path.append(provider);
        path.append("/");
        path.append(service);

        // An empty argument string gives the bare path with no query part.
        if (TextUtils.isEmpty(jsonArgsStr)) {
            return path.toString();
        } else {
            path.append("?");

            try {
                JSONObject jsonObject = new JSONObject(jsonArgsStr);
                String queryStr = "";
                for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                    String key = (String) iterator.next();
                    // Each value is URL-encoded and the key is not; e.g. {"a":"1 2","b":"x"}
                    // builds "&a=1%202&b=x", and the leading "&" is then removed.
                    queryStr += "&" + key + "=" + Uri.encode(jsonObject.getString(key));
                }
                if (queryStr.indexOf("&") == 0) {
                    if (queryStr.length() > 1) {
                        queryStr = queryStr.substring(1);
                    } else {
                        queryStr = "";
                    }
                }
                path.append(queryStr);
            } catch (JSONException ex) {
                // 非合法JSON时，按 key:value,key:value 的形式手动解析
                String paramsStr = jsonArgsStr.replace("\"", "");
                paramsStr = paramsStr.replace("{", "");
                paramsStr = paramsStr.replace("}", "");
                if (paramsStr.contains(",")) {
                    for (String param : paramsStr.split(",")) {
                        path.append(toQueryParam(param));
                    }
                } else {
                    path.append(toQueryParam(paramsStr));
                }
                int last = path.length() - 1;
                if (last < 0) {
                    return path.toString();
                }
                // Removes a trailing "&" from the last pair, or the bare "?" when no pair produced
                // anything.
                if (path.charAt(last) == '?') {
                    path.deleteCharAt(path.length() - 1);
                } else if (path.charAt(last) == '&') {
                    path.deleteCharAt(path.length() - 1);
                }
            }
            return path.toString();
        }
    }

    /**
     * Converts one "key:value" pair to "key=value&", returning "" for an empty string or one
     * without a colon.
     */
    private static String toQueryParam(String param) {
        if (TextUtils.isEmpty(param)) {
            return "";
        }
        if (!param.contains(":")) {
            return "";
        }

        // Only the text between the first and second colon is kept as the value, so "t:10:30"
        // gives "t=10&", and "a:" gives "a=&" since split drops the trailing empty piece.
        String[] entities = param.split(":");
        StringBuilder queryParam = new StringBuilder(entities[0]);
        queryParam.append("=");

        if (entities.length > 1) {
            queryParam.append(Uri.encode(entities[1]));
        }
        queryParam.append("&");
        return queryParam.toString();
    }
}
