/*
 * Calls deleteAllSearchContents on mc.cloudClinicSearchService with doctorId and then bussType.
 * doctorId is an Integer and may be null, while bussType falls back to 0 when unset. The reply
 * stays raw text.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Clears the doctor's search history of a business type.
 */
@JsonPropertyOrder({"doctorId", "bussType"})
public class ClearSearchContentHistoryRequest implements BaseRequest {

    public Integer doctorId;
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
        return "deleteAllSearchContents";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
