/*
 * Describes a call to consult.consultMessageService's findMessageForPhoneConsult with one id
 * parameter. The answer is typed as ConsultMessageService_findMessageForPhoneConsultResponse, a
 * list of ConsultMessage entries.
 */
package com.syteza.ngaridoctor.inquire.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.inquire.http.response.ConsultMessageService_findMessageForPhoneConsultResponse;

import java.lang.reflect.Type;

/**
 * 电话咨询单的全部留言
 */
@JsonPropertyOrder({"id"})
public class ConsultMessageService_findMessageForPhoneConsultRequest implements BaseRequest {
    // Primitive, so it defaults to 0 if the caller never sets it.
    public int id;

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
        return "findMessageForPhoneConsult";
    }

    @Override
    public Type getResponseClass() {
        return ConsultMessageService_findMessageForPhoneConsultResponse.class;
    }
}
