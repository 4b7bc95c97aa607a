/*
 * Request naming a chat session and a doctor for method "updateDoctorHasRead" on
 * "pm.followChatService", with no response type or URL.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Jackson writes sessionId before doctorId, which fixes the serialized field order.
 */
@JsonPropertyOrder({"sessionId","doctorId"})
public class UpdateDoctorHasRead implements BaseRequest  {
    public String sessionId;
    public String doctorId;

    @Override
    public String getServiceId() {
        return "pm.followChatService";
    }

    @Override
    public String getMethod() {
        return "updateDoctorHasRead";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
