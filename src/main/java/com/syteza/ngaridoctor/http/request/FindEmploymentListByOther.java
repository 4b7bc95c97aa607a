/*
 * Sends oganId and doctorId to findEmploymentListByOther on basic.employmentService in that order
 * and reads the reply as FindEmploymentListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.FindEmploymentListResponse;

import java.lang.reflect.Type;

/**
 * Loads the doctor's employments in other organs than oganId, with their clinic addresses.
 */
@JsonPropertyOrder({"oganId", "doctorId"})
public class FindEmploymentListByOther implements BaseRequest {

    // The JSON key is oganId exactly as spelled, since the field name and the annotation both use
    // it; both ids are boxed and may be null.
    public Integer oganId;
    public Integer doctorId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "basic.employmentService";
    }

    @Override
    public String getMethod() {
        return "findEmploymentListByOther";
    }

    @Override
    public Type getResponseClass() {
        return FindEmploymentListResponse.class;
    }
}
