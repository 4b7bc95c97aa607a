/*
 * Packs seven filter and paging fields for queryValidEvaluationByDoctorId on ev.evaluationService,
 * written in the annotated order, and names Evaluation_FindValidEvaByDoctorIdResponse as the reply
 * type.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response_legency.Evaluation_FindValidEvaByDoctorIdResponse;

import java.lang.reflect.Type;

/**
 * Loads one page of the doctor's evaluations under a label.
 */
@JsonPropertyOrder({"doctorId", "label", "busType", "userId", "organId", "startItem", "COUNT"})
public class EvaluationService_queryValidEvaluationByDoctorIdReuqest implements BaseRequest {

    public int doctorId;
    public String label;
    // A String, null unless set; organId below is the only other field that can be null.
    public String busType;
    public int userId;
    public Integer organId;
    // startItem and COUNT page the list; COUNT keeps its upper-case spelling as its JSON key,
    // since Jackson names a public field's property after the field as written.
    public int startItem;
    public int COUNT;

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
        return "queryValidEvaluationByDoctorId";
    }

    @Override
    public Type getResponseClass() {
        return Evaluation_FindValidEvaByDoctorIdResponse.class;
    }
}
