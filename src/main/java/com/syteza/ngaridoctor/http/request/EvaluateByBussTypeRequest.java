/*
 * Builds a call to evaluateByBussType on ev.evaluationService from a bussType, a meetClinicId and
 * a list of nested EvaDetail entries, written in that order, and names no reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Saves the doctor's evaluation of a business (bussType 1: a consultation), one detail per title.
 */
@JsonPropertyOrder({"bussType", "meetClinicId", "details"})
public class EvaluateByBussTypeRequest implements BaseRequest {

    public int bussType;
    public int meetClinicId;
    // Null until the caller assigns a list; each entry is one EvaDetail.
    public ArrayList<EvaDetail> details;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "ev.evaluationService";
    }

    @Override
    public String getMethod() {
        return "evaluateByBussType";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    // Serializable holder of one title type and its text; it has no order annotation, so Jackson
    // writes its two fields in its default order.
    public static class EvaDetail implements Serializable {
        public int evaluateTitleType;
        public String evaluateContent;
    }
}
