/*
 * Describes a call to queryDoctorListTransferWithApp on basic.queryDoctorService. It uses three
 * int filters (bussType, departId, organId) that all default to 0, and names
 * QueryDoctorListResponse as the result type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.QueryDoctorListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Jackson writes the fields in this listed order.
 */
@JsonPropertyOrder({"bussType", "departId", "organId"})
public class QueryDoctorListTransferWithApp implements BaseRequest {
    public int bussType;
    public int departId;
    public int organId;
    @Override
    public String getServiceId() {
        return "basic.queryDoctorService";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "queryDoctorListTransferWithApp";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return QueryDoctorListResponse.class;
    }
}
