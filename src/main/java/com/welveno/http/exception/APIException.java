package com.welveno.http.exception;

/**
 * An answer of the server whose code is not 200: its code, its message and the raw JSON.
 */
public class APIException extends RuntimeException {
    public final int code;
    public final String json;

    public APIException(int code, String msg) {
        this(code, msg, null);
    }

    public APIException(int code, String msg, String json) {
        super(msg);
        this.code = code;
        this.json = json;
    }
}
