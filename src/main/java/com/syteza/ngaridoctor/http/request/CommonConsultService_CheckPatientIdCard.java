package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * Asks whether the patient's id card allows a prescription; the answer is a text code.
 */
@JsonPropertyOrder("bean")
public class CommonConsultService_CheckPatientIdCard implements BaseRequest {

    public RequestBean bean;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "consult.commonConsultService";
    }

    @Override
    public String getMethod() {
        return "checkPatientIdCard";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    /**
     * requestMode is where the prescription starts from; consultId stays null outside a consult.
     */
    public static class RequestBean implements Serializable {
        public int doctorId;
        public String mpiId;
        public int requestMode;
        public Integer consultId;
    }
}
