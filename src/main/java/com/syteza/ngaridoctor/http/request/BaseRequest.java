package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.lang.reflect.Type;

/**
 * A JSON-RPC request: its public fields, in their declared property order, are the arguments of
 * method on the service serviceId; the answer's body is read as getResponseClass() (null keeps the
 * raw text). The getters are no part of the arguments.
 */
public interface BaseRequest {

    @JsonIgnore
    String getUrl();

    @JsonIgnore
    String getServiceId();

    @JsonIgnore
    String getMethod();

    @JsonIgnore
    Type getResponseClass();
}
