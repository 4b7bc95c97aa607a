package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * The server's answer as a whole: code (200 = success), msg and the typed body.
 */
public class ResponseWraper<T> implements Serializable {
    public int code;
    public String msg;
    public T body;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getBody() {
        return body;
    }
}
