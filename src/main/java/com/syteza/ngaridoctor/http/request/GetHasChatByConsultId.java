package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Asks whether a consult has chat messages; the answer is true or false.
 */
@JsonPropertyOrder("inquireId")
public class GetHasChatByConsultId implements BaseRequest {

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
        return "getHasChatByConsultId";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
