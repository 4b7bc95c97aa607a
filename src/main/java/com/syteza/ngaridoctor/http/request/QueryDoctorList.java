/*
 * Request for basic.queryDoctorService.queryDoctorList. bussType, departId, organId and flag are
 * serialized in that order, and the answer is read as QueryDoctorListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.QueryDoctorListResponse;

import java.lang.reflect.Type;

/**
 * Loads the doctors of a department for a business type.
 */
@JsonPropertyOrder({"bussType", "departId", "organId", "flag"})
public class QueryDoctorList implements BaseRequest {

    // bussType and flag are ints that stay 0 until set; departId and organId are boxed and may be
    // null.
    public int bussType;
    public Integer departId;
    public Integer organId;
    public int flag;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "basic.queryDoctorService";
    }

    @Override
    public String getMethod() {
        return "queryDoctorList";
    }

    @Override
    public Type getResponseClass() {
        return QueryDoctorListResponse.class;
    }
}
