package com.syteza.ngaridoctor.patient.http.response;

import java.io.Serializable;

/**
 * A server result wrapped with its code and message.
 */
public class ResultWrapper<T> implements Serializable {
    public int code;
    public String msg;
    public T data;
}
