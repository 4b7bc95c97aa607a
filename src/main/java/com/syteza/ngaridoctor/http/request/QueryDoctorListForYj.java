/*
 * Describes a call to queryTjDoctorList on eh.queryDoctorListService, filtered by business type,
 * department and organ. QueryDoctorListResponse is named as the result type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.QueryDoctorListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

@JsonPropertyOrder({"bussType", "departId", "organId"})
public class QueryDoctorListForYj implements BaseRequest {
    public int bussType;
    public int departId;
    public int organId;
    // flag is missing from JsonPropertyOrder, so Jackson writes it after the three listed
    // properties.
    public int flag;

    @Override
    public String getServiceId() {
        return "eh.queryDoctorListService";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "queryTjDoctorList";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return QueryDoctorListResponse.class;
    }
}
