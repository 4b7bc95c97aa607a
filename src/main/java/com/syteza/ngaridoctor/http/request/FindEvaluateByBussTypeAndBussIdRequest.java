/*
 * Sends a bussType and a meetClinic id to findEvaluateByBussTypeAndBussId on ev.evaluationService
 * and reads the reply as FindEvaluateByBussTypeAndBussIdResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.FindEvaluateByBussTypeAndBussIdResponse;

import java.lang.reflect.Type;

/**
 * Loads the evaluation of one business.
 */
@JsonPropertyOrder({"bussType", "meetClinic"})
public class FindEvaluateByBussTypeAndBussIdRequest implements BaseRequest {

    public int bussType;
    // Named meetClinic, not meetClinicId as in EvaluateByBussTypeRequest, and sent under that
    // name; an int, so 0 when unset.
    public int meetClinic;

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
        return "findEvaluateByBussTypeAndBussId";
    }

    @Override
    public Type getResponseClass() {
        return FindEvaluateByBussTypeAndBussIdResponse.class;
    }
}
