/*
 * Wraps HttpUtil for blocking and callback-based GET, POST, JSON POST, download and upload calls.
 * Each request gets the same decoration: a $sign header generated by the shared HttpHeaderEncrypt
 * from a fresh timestamped payload, an $app header, and $device=phone. For GETs that marker is
 * appended to the URL, and for other requests it goes into params. Methods that take autoNotify
 * first consult NetworkChecker and may stop early. Blocking GETs and POSTs that return a non-empty
 * result record the contact through NetworkChecker.saveNetworkConnectHistory.
 */
package com.tortalix.common.doctor.http;

import android.content.Context;
import android.text.TextUtils;

import com.tortalix.common.security.HttpHeaderEncrypt;
import com.tortalix.lib.common.http.HttpUtil;
import com.tortalix.lib.common.http.RequestParams;
import com.tortalix.lib.common.http.handler.AsyncResponseHandler;
import com.tortalix.lib.common.log.L;
import com.tortalix.lib.common.util.DateUtil;
import com.tortalix.lib.common.util.JSON;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HttpRequestManager {
    /**
     * One instance is shared by all the static methods, and generateSign is called on it for every
     * request.
     */
    private static final HttpHeaderEncrypt headerEncrypt = new HttpHeaderEncrypt();

    /**
     * The timestamp is in whole seconds: currentTimeMillis 12345 gives timestamp 12 by integer
     * division. Payloads built within the same second are therefore identical.
     */
    private static String buildSignPayload() {
        return "{\"app_name\":\"MCS\",\"timestamp\":" + System.currentTimeMillis() / 1000 + "}";
    }

    /**
     * 同步Get请求
     *
     * @param url
     * @return
     */
    public static String asyncGetAsString(Context context, String url) throws IOException {
        // Delegates with autoNotify true, so the network check runs first.
        return asyncGetAsString(context, true, url);
    }

    /**
     * 同步Get请求
     *
     * @param url
     * @return
     */
    public static String asyncGetAsString(Context context, boolean autoNotify, String url) throws IOException {

        // If the check reports unavailable, the empty string is returned without sending a request
        // or saving history. With autoNotify false the check is skipped entirely.
        if (autoNotify && !NetworkChecker.getInstance().asyncHandleNetworkAvailable(context)) return "";
        url = appendDeviceParam(url);
        Map<String, String> headers = new HashMap<>();
        headers.put("$sign", headerEncrypt.generateSign(buildSignPayload()));
        headers.put("$app","MCS");
        String result = HttpUtil.asyncGetAsString(headers, url);
        // TextUtils.isEmpty covers both null and "", so history is saved only for a non-empty
        // result.
        if (!TextUtils.isEmpty(result)){
            NetworkChecker.saveNetworkConnectHistory(context);
        }
        return result;
    }


    /**
     * 同步Get请求
     *
     * @param url
     * @return
     */
    public static String asyncGetAsStringHasOtherHeader(Context context, Map<String, String> headers, String url) throws IOException {
        // Unlike asyncGetAsString, this method makes no network availability check before sending.
        url = appendDeviceParam(url);
        Map<String, String> newHeaders = new HashMap<>();
        newHeaders.put("$sign", headerEncrypt.generateSign(buildSignPayload()));
        newHeaders.put("$app","MCS");

        // Caller headers are copied after $sign and $app, so a caller entry with either key
        // replaces the generated value. A null or empty map adds nothing.
        if(headers!=null&&headers.size() >0) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                newHeaders.put(header.getKey(), header.getValue());
            }
        }
        String result = HttpUtil.asyncGetAsString(newHeaders, url);

        if (!TextUtils.isEmpty(result)){
            NetworkChecker.saveNetworkConnectHistory(context);
        }

        return result;
    }

    /**
     * 同步Post请求
     *
     * @param url
     * @param params
     * @return
     */
    public static String asyncPostAsString(Context context,String url, RequestParams params) throws IOException {
        return asyncPostAsString(context,true, url, params);
    }


    /**
     * 同步Post请求
     *
     * @param url
     * @param params
     * @return
     */
    public static String asyncPostAsString(Context context, boolean autoNotify, String url, RequestParams params) throws IOException {
        //获取网络状态
        if (autoNotify && !NetworkChecker.getInstance().asyncHandleNetworkAvailable(context)) return "";

        // $device is put on the caller's own RequestParams object. Null params throws
        // NullPointerException here, after the network check.
        params.put("$device","phone");
        Map<String, String> headers = new HashMap<>();
        headers.put("$sign", headerEncrypt.generateSign(buildSignPayload()));
        headers.put("$app","MCS");
        String result =  HttpUtil.asyncPostAsString(headers, url, params);
        if (!TextUtils.isEmpty(result)){
            NetworkChecker.saveNetworkConnectHistory(context);
        }
        return result;
    }


    /**
     * 同步Post请求
     *
     * @param url
     * @param params
     * @return
     */
    public static String asyncPostAsStringHasOtherHeader(Context context,Map<String, String> headers, String url, RequestParams params) throws IOException {
        // Works like asyncPostAsString but with no network check, and caller headers are merged
        // over the generated ones as in asyncGetAsStringHasOtherHeader.
        params.put("$device","phone");
        Map<String, String> newHeaders = new HashMap<>();
        newHeaders.put("$sign", headerEncrypt.generateSign(buildSignPayload()));
        newHeaders.put("$app","MCS");
        if(headers!=null&&headers.size() >0) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                newHeaders.put(header.getKey(), header.getValue());
            }
        }
        String result =  HttpUtil.asyncPostAsString(newHeaders, url, params);
        if (!TextUtils.isEmpty(result)){
            NetworkChecker.saveNetworkConnectHistory(context);
        }
        return result;
    }




    /**
     * 异步Get请求
     *
     * @param url             URL
     * @param responseHandler 回调
     */
    public static void get(Context context, String url, AsyncResponseHandler responseHandler) {
        get(context,true, url, responseHandler);
    }

    /**
     * This is the callback form of GET. When autoNotify is true, the network check decides one of
     * three things: send now, fail the handler, or leave the request to the availability listener.
     */
    public static void get(final Context context, final boolean autoNotify,
                           final String url, final AsyncResponseHandler responseHandler) {
        if (autoNotify) {
            int networkStatus = NetworkChecker.getInstance().handleNetworkAvailable(context, new NetworkChecker.UnKnownWifiAvailabilityListener() {
                @Override
                public void getAvailability(boolean isAvailable) {
                    // Re-issues with autoNotify false, so the repeated request skips the check and
                    // cannot loop back into it. When the network is not available, nothing is sent
                    // from here and the handler is not called.
                    if (isAvailable) {
                        get(context, false, url, responseHandler);
                    }
                }
            });
            // Status 2 returns without sending and without calling the handler, leaving any
            // request to the listener above.
            if (networkStatus == 2) {
                return;
            }
            // Statuses 4 and 5 fail the handler with a message and send nothing. Any other status
            // falls through and sends the request.
            if (networkStatus == 4) {
                responseHandler.onFailure("网络不可用");
                return;
            }
            if (networkStatus == 5){
                responseHandler.onFailure("网络已断开");
                return;
            }
        }
        // The device marker goes into the query string; see appendDeviceParam.
        String requestUrl = appendDeviceParam(url);
        Map<String, String> headers = new HashMap<>();
        headers.put("$sign", headerEncrypt.generateSign(buildSignPayload()));
        headers.put("$app","MCS");
        HttpUtil.get(headers,requestUrl, responseHandler);
    }

    private static String appendDeviceParam(String url){
        // Chooses the separator. "/a" becomes "/a?$device=phone". "/a?" has "$device=phone"
        // appended directly. "/a?x=1" becomes "/a?x=1&$device=phone". A URL with & but no ? also
        // takes the & branch. A null url throws NullPointerException.
        if(!url.contains("?")&&!url.contains("&")){
           // is frist parem
            url= url+"?$device=phone";
        }else{

            if(url.endsWith("?")){
                url= url+"$device=phone";
            }else {
                url= url+"&$device=phone";
            }
        }
        return url;
    }

    /**
     * post Json
     */
    public static void postAsJson(final Context context, final String url, final RequestParams params,
                                  final AsyncResponseHandler responseHandler){
        postAsJson(context, true, url, params, responseHandler);
    }

    /**
     * post请求
     */
    public static void post(final Context context, final String url, final RequestParams params,
                            final AsyncResponseHandler responseHandler){
        post(context,true,url,params,responseHandler);
    }

    /**
     * 异步Post请求
     * @param autoNotify 当遇到网络问题时是否由网络框架给出用户提示
     * @param url             URL
     * @param params          请求参数
     * @param responseHandler 回调
     */
    public static void postAsJson(final Context context, final boolean autoNotify,
                                  final String url, final RequestParams params, final AsyncResponseHandler responseHandler) {

        // Uses the same network gating as get: status 2 leaves the retry to the listener, 4 and 5
        // fail the handler, and the listener re-sends with autoNotify false.
        if (autoNotify) {
            int networkStatus = NetworkChecker.getInstance().handleNetworkAvailable(context, new NetworkChecker.UnKnownWifiAvailabilityListener() {
                @Override
                public void getAvailability(boolean isAvailable) {
                    if(isAvailable){
                        postAsJson(context, false,  url, params, responseHandler);
                    }
                }
            });

            if (networkStatus == 2) {
                return;
            }
            if (networkStatus == 4) {
                responseHandler.onFailure("网络不可用");
                return;
            }
            if(networkStatus == 5){
                responseHandler.onFailure("网络已断开");
                return;
            }

        }

        params.put("$device","phone");
        // Adds requset_id as the current local time formatted to milliseconds, a 17-digit string
        // in the pattern yyyyMMddHHmmssSSS.
        params.put("requset_id",DateUtil.dateFormat(new Date(),"yyyyMMddHHmmssSSS"));
        Map<String, String> headers = new HashMap<>();
        headers.put("$sign", headerEncrypt.generateSign(buildSignPayload()));
        headers.put("$app","MCS");
        // The whole params map, including $device and requset_id, is turned into JSON with
        // JSON.create and passed as the request body.
        HttpUtil.post(headers,url, JSON.create(params.map()),responseHandler);
    }


    /**
     * 异步Post请求
     * @param url             URL
     * @param params          请求参数
     * @param responseHandler 回调
     */
    public static void post(final Context context, final boolean autoNotify,
                            final String url, final RequestParams params, final AsyncResponseHandler responseHandler) {

        if (autoNotify) {
            int networkStatus = NetworkChecker.getInstance().handleNetworkAvailable(context, new NetworkChecker.UnKnownWifiAvailabilityListener() {
                @Override
                public void getAvailability(boolean isAvailable) {
                    if(isAvailable){
                        post(context, false,  url, params, responseHandler);
                    }
                }
            });

            // Handles statuses the same way as get and postAsJson, written as an else-if chain.
            if (networkStatus == 2) {
                return;
            }else if (networkStatus == 4) {
                responseHandler.onFailure("网络不可用");
                return;
            }else if(networkStatus == 5){
                responseHandler.onFailure("网络已断开");
                return;
            }
        }

        params.put("$device","phone");
        Map<String, String> headers = new HashMap<>();
        headers.put("$sign", headerEncrypt.generateSign(buildSignPayload()));
        headers.put("$app","MCS");
        // Unlike postAsJson, params go to HttpUtil.post as they are, with no JSON conversion and
        // no requset_id.
        HttpUtil.post(headers,url,params,responseHandler);
    }


    /**
     * 下载
     *
     * @param path     下载地址
     * @param savePath 下载到本地的保存路径
     * @param fileName 下载到本地的文件名
     */
    public static String asyncDownLoad(String path, String savePath, String fileName) {
        // An IOException is logged with its message and turned into a null return, so callers must
        // check for null instead of catching.
        try {
            return HttpUtil.asyncDownLoad(path, savePath, fileName);
        } catch (IOException e) {
            L.d(path,"asyncDownLoad", "e = " + e.getMessage());
            return null;
        }
    }

    /**
     * 文件上传
     *
     * @param params          请求参数
     * @param file            文件
     * @param responseHandler 回调
     */
    public static Object postFile(String url, RequestParams params, File file, AsyncResponseHandler responseHandler) {
        // Uploads make no network check and save no history. The return value is whatever
        // HttpUtil.postFile returns.
        params.put("$device","phone");
        Map<String, String> headers = new HashMap<>();
        headers.put("$sign", headerEncrypt.generateSign(buildSignPayload()));
        headers.put("$app","MCS");
        return HttpUtil.postFile(headers, url, params, file, responseHandler);
    }


    /**
     * 同步上传文件
     *
     * @param url    上传地址
     * @param params 请求参数
     * @param file   文件
     * @return
     */
    public static String asyncPostFile(String url, RequestParams params, File file) {
        params.put("$device","phone");
        Map<String, String> headers = new HashMap<>();
        headers.put("$sign", headerEncrypt.generateSign(buildSignPayload()));
        headers.put("$app","MCS");
        try {
            // An IOException yields null and, unlike in asyncDownLoad, is not logged.
            return HttpUtil.asyncPostFile(headers, url, params, file);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Uploads several files as varargs with the same headers and $device param. An IOException
     * yields null without logging.
     */
    public static String asyncPostFiles(String url, RequestParams params, File... file) {
        params.put("$device","phone");
        Map<String, String> headers = new HashMap<>();
        headers.put("$sign", headerEncrypt.generateSign(buildSignPayload()));
        headers.put("$app","MCS");
        try {
            return HttpUtil.asyncPostFiles(headers, url, params, file);
        } catch (IOException e) {
            return null;
        }
    }
}
