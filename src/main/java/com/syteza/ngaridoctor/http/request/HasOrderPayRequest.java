/*
 * Request for mc.cloudAppointPayService.hasOrderPay, sent with one int doctor id and no declared
 * answer type.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Asks whether the doctor has remote clinic orders to pay.
 */
@JsonPropertyOrder("doctorId")
public class HasOrderPayRequest implements BaseRequest {

    /**
     * An int, so it is 0 until set, whereas several other requests carry the doctor id as a
     * String.
     */
    public int doctorId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.cloudAppointPayService";
    }

    @Override
    public String getMethod() {
        return "hasOrderPay";
    }

    @Override
    public Type getResponseClass() {
        // Null: no answer type is named.
        return null;
    }
}
