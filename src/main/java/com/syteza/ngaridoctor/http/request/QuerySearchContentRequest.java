/*
 * Request for mc.cloudClinicSearchService.querySearchContents with doctorId then bussType; the
 * answer is read as QuerySearchContentResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.QuerySearchContentResponse;

import java.lang.reflect.Type;

/**
 * Loads the doctor's search history of a business type.
 */
@JsonPropertyOrder({"doctorId", "bussType"})
public class QuerySearchContentRequest implements BaseRequest {

    // Boxed, so it may go out as null.
    public Integer doctorId;
    // Primitive, so it is 0 until set.
    public int bussType;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.cloudClinicSearchService";
    }

    @Override
    public String getMethod() {
        return "querySearchContents";
    }

    @Override
    public Type getResponseClass() {
        return QuerySearchContentResponse.class;
    }
}
