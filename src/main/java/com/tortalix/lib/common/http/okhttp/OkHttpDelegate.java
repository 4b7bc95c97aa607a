/*
 * Implements the HTTP delegate on OkHttp with two families of calls. The async-prefixed methods
 * block: they run the request on the calling thread through execute and turn any non-2xx status or
 * missing body into an IOException. @SneakyThrows then rethrows that exception without a throws
 * clause. The other methods enqueue the call, pass the outcome to HandlerCallback, and return a
 * fresh object that serves as the tag for cancel and isCanceled. init rebuilds the client from a
 * config, so requests made before it use defaults without cookies.
 */
package com.tortalix.lib.common.http.okhttp;

import android.content.Context;

import com.tortalix.lib.common.http.HttpConfig;
import com.tortalix.lib.common.http.HttpDelegate;
import com.tortalix.lib.common.http.RequestParams;
import com.tortalix.lib.common.http.cookie.cache.SetCookieCache;
import com.tortalix.lib.common.http.cookie.persistence.PersistentCookieJar;
import com.tortalix.lib.common.http.cookie.persistence.SharedPrefsCookiePersistent;
import com.tortalix.lib.common.http.handler.AsyncResponseHandler;
import com.tortalix.lib.common.http.handler.StreamResponseHandler;
import com.tortalix.lib.common.http.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 基于OkHttp的Http委托实现。同步方法失败时抛出IOException(非2xx响应同样视为失败);
 * 异步方法返回的对象作为请求标记, 可用于cancel与isCanceled。
 */
public final class OkHttpDelegate implements HttpDelegate {

    /**
     * Content type for the string-body post, sent as UTF-8 JSON.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Volatile so that a client replaced by init is seen by threads that build calls afterwards;
     * calls already created keep the client they were made with.
     */
    private volatile OkHttpClient client;

    /**
     * Keys are held weakly, so an entry disappears once the caller drops its tag; the map is
     * synchronized because enqueue and cancel can run on different threads.
     */
    private final Map<Object, Call> calls = Collections.synchronizedMap(new WeakHashMap<Object, Call>());

    public OkHttpDelegate() {
        // Built with the default config and no context, so this client stores no cookies until
        // init supplies a context.
        client = buildClient(null, new HttpConfig());
    }

    @Override
    public void init(Context context, HttpConfig httpConfig) {
        client = buildClient(context, httpConfig);
    }

    private static OkHttpClient buildClient(Context context, HttpConfig config) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.readTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(config.writeTimeout(), TimeUnit.MILLISECONDS)
                .addInterceptor(new LoggingInterceptor(Logger.DEFAULT_LOGGER, config.loggerLevel()))
                .eventListenerFactory(new LoggingEventListener.Factory(config.loggerLevel()));
        // Cookies persist in shared preferences only when a context is given and the config does
        // not turn cookies off.
        if (context != null && !config.disableCookie()) {
            builder.cookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistent(context)));
        }
        return builder.build();
    }

    @SneakyThrows
    @Override
    public String asyncGet(Map<String, String> headerMap, String url) {
        // Blocks the calling thread; e.g. a 404 reply makes execute throw an IOException that
        // names the code.
        return string(execute(request(headerMap, url).get().build()));
    }

    @SneakyThrows
    @Override
    public InputStream asyncGetStream(Map<String, String> headerMap, String url) {
        // The response stays open to back the returned stream, so the caller owns the stream and
        // must close it.
        return body(execute(request(headerMap, url).get().build())).byteStream();
    }

    @SneakyThrows
    @Override
    public String asyncPost(Map<String, String> headerMap, String url, RequestParams params) {
        return string(execute(request(headerMap, url).post(formBody(params)).build()));
    }

    @SneakyThrows
    @Override
    public String asyncPostFile(Map<String, String> headerMap, String url, RequestParams params, String mimeType, File file) {
        // No handler is passed to the file body here, unlike postFile.
        return string(execute(request(headerMap, url).post(multipartBody(params, mimeType, null, file)).build()));
    }

    @SneakyThrows
    @Override
    public String asyncPostFiles(Map<String, String> headerMap, String url, RequestParams params, String mimeType, File... files) {
        return string(execute(request(headerMap, url).post(multipartBody(params, mimeType, null, files)).build()));
    }

    /**
     * 保存到destDir/fileName, 返回文件的绝对路径
     */
    @SneakyThrows
    @Override
    public String asyncDownLoadFile(Map<String, String> headerMap, String url, String destDir, String fileName) {
        // execute has already rejected non-2xx responses, so only body and file errors can follow.
        ResponseBody body = body(execute(request(headerMap, url).get().build()));
        File dir = new File(destDir);
        // An existing directory passes; otherwise mkdirs must succeed, or the body is closed and
        // the call fails.
        if (!dir.exists() && !dir.mkdirs()) {
            body.close();
            throw new IOException("保存目录不存在");
        }
        File file = new File(dir, fileName);
        InputStream in = body.byteStream();
        FileOutputStream out;
        try {
            // If the file cannot be opened, the body is closed before the rethrow so its
            // connection is released.
            out = new FileOutputStream(file);
        } catch (IOException e) {
            body.close();
            throw e;
        }
        try {
            // Copies in 2048-byte chunks until read returns -1; e.g. a 5000-byte body takes three
            // reads of 2048, 2048 and 904 bytes.
            byte[] buffer = new byte[2048];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Both the file and the body are closed even if copying throws.
            out.close();
            body.close();
        }
        return file.getAbsolutePath();
    }

    @Override
    public void cancel(Object tag) {
        // Unknown tags, or tags already dropped and collected, give null, so cancel does nothing
        // for them.
        Call call = calls.get(tag);
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public boolean isCanceled(Object tag) {
        Call call = calls.get(tag);
        // False for unknown tags as well as for calls that were not cancelled.
        return call != null && call.isCanceled();
    }

    @Override
    public Object get(Map<String, String> headerMap, String url, AsyncResponseHandler handler) {
        return enqueue(request(headerMap, url).get(), handler);
    }

    @Override
    public Object post(Map<String, String> headerMap, String url, RequestParams params, AsyncResponseHandler handler) {
        return enqueue(request(headerMap, url).post(formBody(params)), handler);
    }

    @Override
    public Object post(Map<String, String> headerMap, String url, String content, AsyncResponseHandler handler) {
        // Sends content as the raw request body instead of form fields.
        return enqueue(request(headerMap, url).post(RequestBody.create(JSON_TYPE, content)), handler);
    }

    @Override
    public Object postFile(Map<String, String> headerMap, String url, RequestParams params, String mimeType, File file,
            AsyncResponseHandler handler) {
        // The handler goes into the file body as well as into the callback, which is how upload
        // progress can reach it.
        return enqueue(request(headerMap, url).post(multipartBody(params, mimeType, handler, file)), handler);
    }

    @Override
    public Object downLoadFile(Map<String, String> headerMap, String url, StreamResponseHandler handler) {
        return enqueue(request(headerMap, url).get(), handler);
    }

    private Object enqueue(Request.Builder builder, AsyncResponseHandler handler) {
        // A new plain object is the only handle the caller gets; its identity is the map key.
        Object tag = new Object();
        // The request holds the tag only through a WeakReference, because a strong path from the
        // Call back to its key would keep the WeakHashMap entry alive for good.
        Call call = client.newCall(builder.tag(new WeakReference<Object>(tag)).build());
        calls.put(tag, call);
        call.enqueue(new HandlerCallback(handler));
        return tag;
    }

    private static Request.Builder request(Map<String, String> headerMap, String url) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headerMap != null) {
            for (Map.Entry<String, String> header : headerMap.entrySet()) {
                // header replaces any earlier value of the same name, so each map key yields
                // exactly one header.
                builder.header(header.getKey(), header.getValue());
            }
        }
        return builder;
    }

    private static RequestBody formBody(RequestParams params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.map().entrySet()) {
                // Each parameter becomes one form field, in the map's iteration order.
                builder.add(param.getKey(), valueOf(param.getValue()));
            }
        }
        return builder.build();
    }

    /**
     * 表单参数加文件, 文件字段名为file; handler为上传处理器时报告上传进度
     */
    private static RequestBody multipartBody(RequestParams params, String mimeType, AsyncResponseHandler handler, File... files) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> param : params.map().entrySet()) {
                builder.addFormDataPart(param.getKey(), valueOf(param.getValue()));
            }
        }
        // Every file goes under the same field name, file, so a request with several files carries
        // several parts with that one name.
        for (File file : files) {
            builder.addFormDataPart("file", file.getName(), new FileRequestBody(file, mimeType, handler));
        }
        return builder.build();
    }

    /**
     * 表单不接受null值, 以空字符串发送
     */
    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    private Response execute(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        // isSuccessful covers status codes 200 to 299; any other response is closed before the
        // throw so its connection is not left open.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("响应未成功, 请求返回码为" + response.code());
        }
        return response;
    }

    private static ResponseBody body(Response response) throws IOException {
        ResponseBody body = response.body();
        // A missing body takes the same IOException path as a failed status.
        if (body == null) {
            throw new IOException("响应不包含响应体");
        }
        return body;
    }

    private static String string(Response response) throws IOException {
        // string() reads the whole body into memory and closes it.
        return body(response).string();
    }
}
