/*
 * Sends doctorId, searchContent and bussType to deleteOneSearchContent on
 * mc.cloudClinicSearchService in that order and declares no reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Deletes one entry of the doctor's search history.
 */
@JsonPropertyOrder({"doctorId", "searchContent", "bussType"})
public class DeleteSearchContentHistoryRequest implements BaseRequest {

    public Integer doctorId;
    public String searchContent;
    // An int, unlike the boxed doctorId, so it is 0 when not set rather than null.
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
        return "deleteOneSearchContent";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
