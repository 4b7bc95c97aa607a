/*
 * Sends an inquireId to getConsultDetailById on consult.consultService and reads the reply as
 * GetConsultDetailByIdResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.GetConsultDetailByIdResponse;

import java.lang.reflect.Type;

/**
 * Loads a consult with its patient and questions.
 */
@JsonPropertyOrder("inquireId")
public class GetConsultDetailById implements BaseRequest {

    /**
     * Named inquireId, whereas EndInquireRequest sends a consult under inqrieId; an int, so 0 when
     * unset.
     */
    public int inquireId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "consult.consultService";
    }

    @Override
    public String getMethod() {
        return "getConsultDetailById";
    }

    @Override
    public Type getResponseClass() {
        return GetConsultDetailByIdResponse.class;
    }
}
