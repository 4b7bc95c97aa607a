// Stand-in for xUtils 2 (not served): sends requests and downloads files with HttpURLConnection on a
// background thread and reports to the RequestCallBack on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each request as a task on an unbounded thread pool and posts onStart, then onSuccess or
 * onFailure, to the main thread. Unlike xUtils, which sends through Apache HttpClient and returns
 * a handler, send and download here return nothing, so a started request cannot be cancelled.
 */
public class HttpUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final int timeout;

    public HttpUtils() {
        this(15000);
    }

    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params, final RequestCallBack<T> callBack) {
        run(callBack, new Task<T>() {
            @Override
            @SuppressWarnings("unchecked")
            public ResponseInfo<T> call() throws IOException, HttpException {
                HttpURLConnection connection = open(url, method.name());
                writeBody(connection, params == null ? new RequestParams() : params);
                int status = connection.getResponseCode();
                String text = new String(readAll(status < 400 ? connection.getInputStream() : connection.getErrorStream()), "UTF-8");
                // In this stub, the failure message is the response body, whereas xUtils gives the
                // reason phrase of the status line.
                if (status >= 300) {
                    throw new HttpException(status, text);
                }
                return new ResponseInfo<>((T) text);
            }
        });
    }

    public void download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
        download(url, target, autoResume, false, callBack);
    }

    /** autoResume continues a partly saved file; autoRename saves under the name the answer gives. */
    public void download(final String url, final String target, final boolean autoResume, final boolean autoRename, final RequestCallBack<File> callBack) {
        run(callBack, new Task<File>() {
            @Override
            public ResponseInfo<File> call() throws IOException, HttpException {
                File file = new File(target);
                HttpURLConnection connection = open(url, "GET");
                long offset = autoResume && file.exists() ? file.length() : 0;
                if (offset > 0) {
                    connection.setRequestProperty("Range", "bytes=" + offset + "-");
                }
                int status = connection.getResponseCode();
                if (status >= 300) {
                    throw new HttpException(status, new String(readAll(connection.getErrorStream()), "UTF-8"));
                }
                String disposition = connection.getHeaderField("Content-Disposition");
                if (autoRename && disposition != null && disposition.contains("filename=")) {
                    file = new File(file.getParentFile(), disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim());
                }
                boolean append = status == 206;
                long total = connection.getContentLength() + (append ? offset : 0);
                long current = append ? offset : 0;
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file, append);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        current += n;
                        // Progress is posted after every chunk that is read, while xUtils limits
                        // onLoading calls to the callback's rate, which is one second by default.
                        // Request bodies report no upload progress here, unlike xUtils.
                        loading(callBack, total, current);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                return new ResponseInfo<>(file);
            }
        });
    }

    private interface Task<T> {
        ResponseInfo<T> call() throws IOException, HttpException;
    }

    private <T> void run(final RequestCallBack<T> callBack, final Task<T> task) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
                try {
                    final ResponseInfo<T> info = task.call();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (final HttpException e) {
                    fail(callBack, e);
                } catch (final IOException e) {
                    fail(callBack, new HttpException(0, String.valueOf(e.getMessage())));
                }
            }
        });
    }

    private static void fail(final RequestCallBack<?> callBack, final HttpException e) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }

    private static void loading(final RequestCallBack<?> callBack, final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    private HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod(method);
        return connection;
    }

    private static void writeBody(HttpURLConnection connection, RequestParams params) throws IOException {
        for (Map.Entry<String, String> header : params.headers.entrySet()) {
            if (header.getValue() != null) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (params.bodyEntity == null && params.bodyParams.isEmpty()) {
            return;
        }
        connection.setDoOutput(true);
        if (params.bodyEntity != null) {
            if (connection.getRequestProperty("Content-Type") == null && params.bodyEntity.getContentType() != null) {
                connection.setRequestProperty("Content-Type", params.bodyEntity.getContentType().getValue());
            }
            OutputStream out = connection.getOutputStream();
            params.bodyEntity.writeTo(out);
            out.close();
            return;
        }
        if (!hasFile(params)) {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, Object> field : params.bodyParams.entrySet()) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
            }
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            return;
        }
        String boundary = UUID.randomUUID().toString();
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = connection.getOutputStream();
        for (Map.Entry<String, Object> field : params.bodyParams.entrySet()) {
            Object value = field.getValue();
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(field.getKey()).append('"');
            if (value instanceof File) {
                head.append("; filename=\"").append(((File) value).getName()).append("\"\r\nContent-Type: application/octet-stream");
            }
            out.write(head.append("\r\n\r\n").toString().getBytes("UTF-8"));
            if (value instanceof File) {
                out.write(readAll(new FileInputStream((File) value)));
            } else if (value != null) {
                out.write(value.toString().getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    private static boolean hasFile(RequestParams params) {
        for (Object value : params.bodyParams.values()) {
            if (value instanceof File) {
                return true;
            }
        }
        return false;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in == null) {
            return bytes.toByteArray();
        }
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }
}
