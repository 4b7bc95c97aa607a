/*
 * Logs each HTTP exchange through the given Logger at the chosen level, working as an OkHttp
 * interceptor. For one call it logs the request line, then the request headers and body, passes
 * the request down the chain, and then logs the answer's status line with the elapsed time, its
 * headers and its body. The level is shared state: setLevel writes it and each call reads it once.
 * At NONE the request goes straight through.
 */
package com.welveno.http.interceptor;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Logs each request and answer: the lines (BASIC), the headers too (HEADERS), and the bodies too
 * (BODY).
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    public interface Logger {
        void log(String message);
    }

    private final Logger logger;
    /**
     * Volatile so a setLevel made on another thread is seen by the next call. It starts at NONE,
     * so nothing is logged until a level is set.
     */
    private volatile Level level = Level.NONE;

    public HttpLoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    public HttpLoggingInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Copied once so that a concurrent setLevel cannot change the level halfway through one
        // exchange.
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        logger.log("--> " + request.method() + " " + request.url());
        // Relies on enum order NONE < BASIC < HEADERS < BODY, so both HEADERS and BODY log
        // headers.
        if (level.compareTo(Level.HEADERS) >= 0) {
            logHeaders(request.headers());
        }
        if (level == Level.BODY && request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            logger.log(buffer.readUtf8());
        }
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Integer division turns nanoseconds into whole milliseconds, so 2,700,000 ns is logged as
        // 2ms.
        logger.log("<-- " + response.code() + " " + response.request().url() + " (" + (System.nanoTime() - start) / 1000000 + "ms)");
        if (level.compareTo(Level.HEADERS) >= 0) {
            logHeaders(response.headers());
        }
        if (level == Level.BODY && response.body() != null) {
            MediaType type = response.body().contentType();
            // string() reads the whole body and consumes it. The answer is therefore rebuilt below
            // with the same text and content type; without that, the caller would get a body that
            // has already been read.
            String text = response.body().string();
            logger.log(text);
            response = response.newBuilder().body(ResponseBody.create(type, text)).build();
        }
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int n = 0; n < headers.size(); n++) {
            logger.log(headers.name(n) + ": " + headers.value(n));
        }
    }
}
