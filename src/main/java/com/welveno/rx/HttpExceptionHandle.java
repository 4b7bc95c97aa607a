package com.welveno.rx;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welveno.http.exception.APIException;
import com.welveno.http.exception.AuthException;

import retrofit2.HttpException;

/**
 * Turns an HTTP error answer into the exception callers handle: 401, 403 and 409 into
 * {@link AuthException}, any other code into {@link APIException} with the answer's message.
 */
public class HttpExceptionHandle {

    public static Throwable handleException(Throwable e) {
        if (!(e instanceof HttpException)) {
            return e;
        }
        HttpException httpException = (HttpException) e;
        String msg = httpException.message();
        try {
            JsonObject answer = new JsonParser().parse(httpException.response().errorBody().string()).getAsJsonObject();
            if (answer.has("msg")) {
                msg = answer.get("msg").getAsString();
            }
        } catch (Exception ignored) {
            // no JSON answer: keep the HTTP message
        }
        switch (httpException.code()) {
            case 401:
            case 403:
            case 409:
                return new AuthException(msg);
            default:
                return new APIException(httpException.code(), msg);
        }
    }
}
