/*
 * Wraps one consultId for checkConsultStatus on consult.consultMessageService and gives
 * ConsultMessageService_checkConsultStatusResponse as the reply type; that single field is the
 * whole request body.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.ConsultMessageService_checkConsultStatusResponse;

import java.lang.reflect.Type;

/**
 * Loads the state of a consult's chat.
 */
@JsonPropertyOrder("consultId")
public class ConsultMessageService_checkConsultStatusRequset implements BaseRequest {

    /**
     * A primitive int, so a request built without setting it carries 0.
     */
    public int consultId;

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
        return "checkConsultStatus";
    }

    @Override
    public Type getResponseClass() {
        return ConsultMessageService_checkConsultStatusResponse.class;
    }
}
