/*
 * Sends a bussId to getEvaluationByFeedbackId on ev.evaluationService and reads the reply as
 * GetEvaluationDetailByIdResponse from the response_legency package.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response_legency.GetEvaluationDetailByIdResponse;

import java.lang.reflect.Type;

/**
 * Loads one evaluation by its feedback id.
 */
@JsonPropertyOrder("bussId")
public class EvaluationService_getEvaluationByFeedbackIdRequest implements BaseRequest {

    /**
     * The feedback id goes out under the key bussId; an int, so 0 when unset.
     */
    public int bussId;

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
        return "getEvaluationByFeedbackId";
    }

    @Override
    public Type getResponseClass() {
        return GetEvaluationDetailByIdResponse.class;
    }
}
