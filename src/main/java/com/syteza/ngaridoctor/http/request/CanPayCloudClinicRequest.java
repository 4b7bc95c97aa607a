package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Asks whether the remote clinic may be paid; the answer is true or false.
 */
@JsonPropertyOrder("telClinicId")
public class CanPayCloudClinicRequest implements BaseRequest {

    public String telClinicId;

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
        return "canPayCloudClinic";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
