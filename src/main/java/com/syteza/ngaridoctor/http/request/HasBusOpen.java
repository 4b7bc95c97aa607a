/*
 * Request for basic.doctorService.hasBusOpen with the doctor id as its only argument; no answer
 * type is declared.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Asks whether the doctor has any business open.
 */
@JsonPropertyOrder("doctorId")
public class HasBusOpen implements BaseRequest {

    /**
     * A String, null until set.
     */
    public String doctorId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "basic.doctorService";
    }

    @Override
    public String getMethod() {
        return "hasBusOpen";
    }

    @Override
    public Type getResponseClass() {
        // Null, so no answer class is named.
        return null;
    }
}
