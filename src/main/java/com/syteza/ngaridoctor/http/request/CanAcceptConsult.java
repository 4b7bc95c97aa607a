/*
 * Sends doctorID and then inquireId, in the order JsonPropertyOrder fixes, and reads the service's
 * reply into a ConsultInfo. Note that doctorID is a string while inquireId is an int, which
 * defaults to 0 when unset.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.ConsultInfo;

import java.lang.reflect.Type;

/**
 * Asks whether the doctor may accept the consult; the answer is the consult's state.
 */
@JsonPropertyOrder({"doctorID", "inquireId"})
public class CanAcceptConsult implements BaseRequest {

    public String doctorID;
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
        return "canAcceptConsult";
    }

    @Override
    public Type getResponseClass() {
        return ConsultInfo.class;
    }
}
