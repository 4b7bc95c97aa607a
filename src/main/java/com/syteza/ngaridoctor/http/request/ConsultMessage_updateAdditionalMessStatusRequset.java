/*
 * Sends a message uuid together with an inquireId to updateAdditionalMessStatus on
 * consult.consultMessageService, uuid first, and names no response type.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Marks an additional message of a consult as handled.
 */
@JsonPropertyOrder({"uuid", "inquireId"})
public class ConsultMessage_updateAdditionalMessStatusRequset implements BaseRequest {

    // Null unless set; inquireId below is an int and defaults to 0.
    public String uuid;
    public int inquireId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "consult.consultMessageService";
    }

    @Override
    public String getMethod() {
        return "updateAdditionalMessStatus";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
