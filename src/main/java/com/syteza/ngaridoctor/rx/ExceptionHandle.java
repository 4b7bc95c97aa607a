/*
 * Maps a failure to a ResponeThrowable by testing its type in a fixed order and taking the first
 * match, so a throwable that was already mapped passes through unchanged.
 */
package com.syteza.ngaridoctor.rx;

import com.google.gson.JsonParseException;
import com.welveno.http.exception.APIException;

import org.json.JSONException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Turns any error of a server call into a {@link ResponeThrowable}: the server's own code and
 * message (e.g. 609, a refusal the screen shows), or one of the codes below for transport errors.
 */
public class ExceptionHandle {
    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;
    public static final int TIMEOUT_ERROR = 1003;

    public static ResponeThrowable handleException(Throwable e) {
        if (e instanceof ResponeThrowable) {
            return (ResponeThrowable) e;
        }
        if (e instanceof APIException) {
            return new ResponeThrowable(e, ((APIException) e).code, e.getMessage());
        }
        // An HTTP error keeps its status as the code, so for example a 404 reply yields code 404
        // with a fixed message.
        if (e instanceof HttpException) {
            return new ResponeThrowable(e, ((HttpException) e).code(), "网络错误");
        }
        if (e instanceof JsonParseException || e instanceof JSONException
                || e instanceof com.fasterxml.jackson.core.JsonProcessingException) {
            return new ResponeThrowable(e, PARSE_ERROR, "解析错误");
        }
        // This check must come before the IOException check below, because SocketTimeoutException
        // is an IOException and would otherwise be reported as NETWORK_ERROR.
        if (e instanceof SocketTimeoutException) {
            return new ResponeThrowable(e, TIMEOUT_ERROR, "连接超时");
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException || e instanceof IOException) {
            return new ResponeThrowable(e, NETWORK_ERROR, "网络异常,请检查网络");
        }
        return new ResponeThrowable(e, UNKNOWN, "未知错误");
    }

    /**
     * code holds a server or HTTP code or one of the constants above; the message becomes
     * getMessage and the original throwable is kept as the cause, which may be null.
     */
    public static class ResponeThrowable extends Exception {
        public int code;

        public ResponeThrowable(Throwable cause, int code, String message) {
            super(message, cause);
            this.code = code;
        }
    }
}
