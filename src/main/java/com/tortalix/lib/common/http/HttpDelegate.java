/*
 * Declares the request operations an HTTP backend must provide, starting with init, which takes a
 * Context and an HttpConfig. Methods whose names start with async return the body, stream or
 * download result directly. get, post, postFile and downLoadFile instead take a handler and return
 * an Object. cancel and isCanceled both take a tag object.
 */
package com.tortalix.lib.common.http;

import android.content.Context;

import com.tortalix.lib.common.http.handler.AsyncResponseHandler;
import com.tortalix.lib.common.http.handler.StreamResponseHandler;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

/**
 * Http请求委托
 */
public interface HttpDelegate {

    //初始化
    void init(Context context, HttpConfig httpConfig);

    //get请求返回String
    String asyncGet(Map<String,String> headerMap, String url);

    //get请求返回流
    InputStream asyncGetStream(Map<String,String> headerMap,String url);

    //post请求返回String
    String asyncPost(Map<String,String> headerMap, String url, RequestParams params);

    //上传文件返回String
    String asyncPostFile(Map<String,String> headerMap, String url,RequestParams params, String mimeType, File file);

    //上传多个文件返回String
    String asyncPostFiles(Map<String,String> headerMap, String url,RequestParams params, String mimeType, File... files);

    //下载文件
    String asyncDownLoadFile(Map<String,String> headerMap, String url, String destDir, String fileName);



    //取消请求
    void cancel(Object tag);

    //判断请求取否取消
    boolean isCanceled(Object tag);


    //get请求返回对象(异步)
    Object get(Map<String,String> headerMap,String url,AsyncResponseHandler handler);

    //post请求返回对象(异步)
    Object post(Map<String,String> headerMap, String url, RequestParams params, AsyncResponseHandler handler);

    //post请求返回对象(异步)
    Object post(Map<String,String> headerMap,String url,String content,AsyncResponseHandler handler);

    //上传文件返回对象(异步)
    Object postFile(Map<String,String> headerMap, String url,RequestParams params, String mimeType, File file, AsyncResponseHandler handler);

    /**
     * Unlike asyncDownLoadFile, this takes no destination directory or file name and passes the
     * response to a StreamResponseHandler rather than an AsyncResponseHandler.
     */
    Object downLoadFile(Map<String,String> headerMap, String url, StreamResponseHandler handler);




}
