/*
 * Gives static shortcuts that forward each call to the delegate held by HttpDelegateHolder. The
 * only work added here is choosing a MIME type from a file name before uploads. init hands the
 * context and HttpConfig to that shared delegate. The async-named methods return the result
 * directly and declare IOException, while get, post and postFile pass results to an
 * AsyncResponseHandler.
 */
package com.tortalix.lib.common.http;

import android.content.Context;

import com.tortalix.lib.common.http.handler.AsyncResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Http静态包装类
 */
public class HttpUtil {


    public static void init(Context context, HttpConfig httpConfig)
    {
        HttpDelegateHolder.getInstance().delegate.init(context,httpConfig);
    }


    /**
     * 同步get请求返回String
     */
    public static String asyncGetAsString(Map<String,String> headerMap, String url) throws IOException
    {
        return HttpDelegateHolder.getInstance().delegate.asyncGet(headerMap,url);
    }


    /**
     * 同步post请求返回String
     */
    public static String asyncPostAsString(Map<String,String> headerMap,String url, RequestParams params) throws IOException
    {
        return HttpDelegateHolder.getInstance().delegate.asyncPost(headerMap,url,params);
    }


    /**
     * 异步get请求
     */
    public static void get(Map<String,String> headerMap,String url,AsyncResponseHandler handler)
    {
         HttpDelegateHolder.getInstance().delegate.get(headerMap,url,handler);
    }

    /**
     * 异步post请求
     */
    public static void post(Map<String,String> headerMap,String url,String content, AsyncResponseHandler handler) {
        HttpDelegateHolder.getInstance().delegate.post(headerMap,url,content,handler);
    }

    /**
     * 异步post请求
     */
    public static void post(Map<String,String> headerMap,String url, RequestParams params, AsyncResponseHandler handler) {
        HttpDelegateHolder.getInstance().delegate.post(headerMap,url, params, handler);
    }

    /**
     * 同步download文件
     *
     * @param destDir   目标文件目录
     * @param fileName  目标文件名称
     */
    public static String asyncDownLoad(String url, String destDir, String fileName) throws IOException {
        // Passes a null header map, so this download carries no caller-supplied headers.
        return HttpDelegateHolder.getInstance().delegate.asyncDownLoadFile(null,url, destDir, fileName);
    }

    /**
     * 异步上传文件
     */
    public static Object postFile(Map<String,String> headerMap,String url, RequestParams params, File file, AsyncResponseHandler handler)
    {
       // Unlike get and post, this returns whatever Object the delegate's postFile gives back.
       return  HttpDelegateHolder.getInstance().delegate.postFile(headerMap,url,params,getMimeType(file),file,handler);
    }

    /**
     * 同步上传文件
     */
    public static String asyncPostFile(Map<String,String> headerMap,String url, RequestParams params, File file) throws IOException {
        return HttpDelegateHolder.getInstance().delegate.asyncPostFile(headerMap,url, params, getMimeType(file), file);

    }

    /**
     * 同步上传多个文件
     */
    public static String asyncPostFiles(Map<String,String> headerMap,String url,RequestParams params, File... files) throws IOException
    {
        // Only the first file decides the MIME type sent for all of them, and an empty array sends
        // "" without calling getMimeType.
        String mimeType = (files.length ==0?"":getMimeType(files[0]));

        return HttpDelegateHolder.getInstance().delegate.asyncPostFiles(headerMap,url, params, mimeType, files);

    }

    /**
     * 取消请求
     */
    public final void cancel(Object tag)
    {

        HttpDelegateHolder.getInstance().delegate.cancel(tag);
    }

    /**
     * 判断请求是否取消
     */
    public final boolean isCanceled(Object tag)
    {
        return HttpDelegateHolder.getInstance().delegate.isCanceled(tag);
    }

    /**
     * Matches the end of the name case-sensitively and without a dot, e.g. "a.jpg" gives
     * "image/jpeg" while "a.JPG" or "a.jpeg" give "".
     */
    private static String getMimeType(File file)
    {
        String mimeType="";
        if (file.getName().endsWith("png"))
        {
            mimeType = "image/png";
        }
        else if (file.getName().endsWith("jpg"))
        {
            mimeType = "image/jpeg";
        }
        else if (file.getName().endsWith("3gp"))
        {
            mimeType = "video/3gpp";
        }
        else if (file.getName().endsWith("wav"))
        {
            mimeType = "audio/x-wav";
        }
        return mimeType;
    }


}
