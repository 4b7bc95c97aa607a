/*
 * Sends doctorId, a start offset and bussType to findDocByRequestDocId on basic.queryDoctorService
 * in that order and reads the reply as DoctorListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;

import java.lang.reflect.Type;

/**
 * Loads one page of the doctors the doctor asked before in a business type.
 */
@JsonPropertyOrder({"doctorId", "start", "bussType"})
public class FindDocByRequestDocId implements BaseRequest {

    // A String, while start and bussType are ints that default to 0.
    public String doctorId;
    public int start;
    public int bussType;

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
        return "findDocByRequestDocId";
    }

    @Override
    public Type getResponseClass() {
        return DoctorListResponse.class;
    }
}
