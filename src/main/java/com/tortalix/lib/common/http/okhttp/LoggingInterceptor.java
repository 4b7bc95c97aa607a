/*
 * Logs each request and response through a Logger at the LoggerLevel current when the call starts:
 * NONE passes straight through, BASIC writes one line each way, HEADERS adds headers, and BODY
 * adds bodies whose media type and first bytes look like text. Bodies are logged from a separate
 * buffer or a clone, so the request and response still carry their full data, and chain failures
 * are logged then rethrown.
 */
package com.tortalix.lib.common.http.okhttp;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tortalix.lib.common.http.log.Logger;
import com.tortalix.lib.common.http.log.LoggerLevel;

import java.io.EOFException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;
import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okio.Buffer;
import okio.BufferedSource;

/**
 * Logging interceptor
 */
final class LoggingInterceptor implements Interceptor {

    private final Logger logger;

    /**
     * Read once per call into a local, so every line of one call follows the same level.
     */
    private volatile LoggerLevel level;

    LoggingInterceptor(Logger logger, LoggerLevel level) {
        this.logger = logger;
        this.level = level;
    }

    @SneakyThrows
    @NonNull
    @Override
    public final Response intercept(@NonNull Interceptor.Chain chain) {
        LoggerLevel currentLevel = level;

        Request request = chain.request();
        if (currentLevel == LoggerLevel.NONE) {
            return chain.proceed(request);
        }

        boolean logBody = currentLevel == LoggerLevel.BODY;
        // BODY implies HEADERS.
        boolean logHeaders = logBody || currentLevel == LoggerLevel.HEADERS;

        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        Connection connection = chain.connection();
        // The connection is null outside a network interceptor, and the protocol is then left off
        // the line.
        String requestLine = "--> " + request.method() + ' ' + request.url() + (connection != null ? " " + connection.protocol() : "");
        if (!logHeaders && hasRequestBody) {
            // The size shows only in the short form and may be -1 when unknown, e.g. "(-1-byte
            // body)".
            requestLine += " (" + requestBody.contentLength() + "-byte body)";
        }
        logger.log(requestLine);

        if (logHeaders) {
            if (hasRequestBody) {
                // Request body headers are only present when installed as a network interceptor. Force
                // them to be included (when available) so there values are known.
                if (requestBody.contentType() != null) {
                    logger.log("Content-Type: " + requestBody.contentType());
                }
                if (requestBody.contentLength() != -1) {
                    logger.log("Content-Length: " + requestBody.contentLength());
                }
            }
            Headers headers = request.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                    logger.log(name + ": " + headers.value(i));
                }
            }
            // Without BODY or a request body only the end marker is logged; next, a
            // Content-Encoding other than identity suppresses the body.
            if (!logBody || !hasRequestBody) {
                logger.log("--> END " + request.method());
            } else if (hasEncodedBody(request.headers())) {
                logger.log("--> END " + request.method() + " (encoded body omitted)");
            } else {
                MediaType contentType = requestBody.contentType();
                // Only form-urlencoded and JSON count as text, so e.g. a text/plain body is logged
                // as binary with its size.
                if (isBinaryMediaType(contentType)) {
                    logger.log("--> END " + request.method() + " (binary " + requestBody.contentLength() + "-byte body omitted)");
                } else {
                    // contentType is non-null here since a null type counts as binary; with no
                    // charset parameter UTF-8 is used.
                    Charset charset = contentType.charset(UTF8);
                    Buffer buffer = new Buffer();
                    // Writing into an in-memory Buffer runs the body's writeTo once more, before
                    // the network write.
                    requestBody.writeTo(buffer);
                    logger.log("");
                    if (isPlaintext(buffer)) {
                        if (charset != null) {
                            logger.log("RequestBody:" + buffer.readString(charset));
                        }
                        logger.log("--> END " + request.method() + " (" + requestBody.contentLength() + "-byte body)");
                    } else {
                        logger.log("--> END " + request.method() + " (binary " + requestBody.contentLength() + "-byte body omitted)");
                    }
                }
            }
        }

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            logger.log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        ResponseBody responseBody = response.body();
        // A response with no body is returned without any response line logged.
        if (responseBody == null) {
            return response;
        }
        long contentLenth = responseBody.contentLength();
        String bodySize = contentLenth != -1 ? contentLenth + "-byte" : "unknown-length";

        // E.g. at BASIC, 200 OK after 26 ms with 512 bytes logs "--> 200 OK <url> (26ms, 512-byte
        // body)"; the size is left out when headers are logged.
        logger.log("--> " + response.code() + (response.message().isEmpty() ? "" : " " + response.message()) + ' ' + response.request().url() + " (" + tookMs + "ms" + (!logHeaders ? ", " + bodySize + " body" : "") + ')');

        if (logHeaders) {
            Headers headers = response.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                logger.log(headers.name(i) + ": " + headers.value(i));
            }

            // HttpHeaders.hasBody judges from method and status, so e.g. a HEAD or 204 response
            // skips the body.
            if (!logBody || !HttpHeaders.hasBody(response)) {
                logger.log("<-- END HTTP");
            } else if (hasEncodedBody(response.headers())) {
                logger.log("<-- END HTTP (encoded body omitted)");
            } else {
                MediaType contentType = responseBody.contentType();
                // A non-text or missing media type ends the log without reading the body.
                if (isBinaryMediaType(contentType)) {
                    logger.log("");
                    logger.log("<-- END HTTP (body omitted)");
                    return response;
                }
                BufferedSource source = responseBody.source();
                // Requesting Long.MAX_VALUE buffers the whole body in the source without consuming
                // it, so the caller can still read every byte; the body is held in memory
                // meanwhile.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.buffer();
                Charset charset = contentType.charset(UTF8);
                if (!isPlaintext(buffer)) {
                    logger.log("");
                    logger.log("<-- END HTTP (binary " + buffer.size() + "-byte body omitted)");
                    return response;
                }
                // A declared length of 0 prints no text, while an unknown length of -1 still
                // prints it.
                if (contentLenth != 0) {
                    logger.log("");
                    if (charset != null) {
                        // Reading a clone leaves the buffered bytes for the caller.
                        logger.log("ResponseBody:" + buffer.clone().readString(charset));
                    }
                }

                logger.log("<-- END HTTP (" + buffer.size() + "-byte body)");
            }
        }

        return response;
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Only these type/subtype pairs count as text; parameters such as charset are not compared.
     */
    private static final List<MediaType> KNOWN_TEXT_MEDIA_TYPES = new ArrayList<>();

    static {
        KNOWN_TEXT_MEDIA_TYPES.add(MediaType.parse("application/x-www-form-urlencoded"));
        KNOWN_TEXT_MEDIA_TYPES.add(MediaType.parse("application/json; charset=utf-8"));
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    private static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Samples at most 64 bytes and 16 code points; a 10-byte body is copied whole.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                // A non-whitespace control character marks binary: a NUL byte fails, while tab and
                // newline pass.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    private static boolean hasEncodedBody(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // Absent or identity (case ignored) means not encoded; gzip, for example, returns true.
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    private static boolean isBinaryMediaType(MediaType mediaType) {
        if (mediaType == null) return true; // unknown media type
        for (MediaType textType : KNOWN_TEXT_MEDIA_TYPES) {
            if (TextUtils.equals(mediaType.type(), textType.type()) // subtype maybe empty.
                    && TextUtils.equals(mediaType.subtype(), textType.subtype())) {
                return false;
            }
        }
        return true;
    }
}
