/*
 * Describes a call to queryDoctorSource on appoint.appointSourceService. The query covers one
 * doctor, a work date, a work type, an organ, a profession and a price.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.QueryDoctorSourceResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * JSON order comes from this list, not from the field declarations. For example, professionCode is
 * declared before workDate but is written after oragnID.
 */
@JsonPropertyOrder({"doctorId", "sourceType", "workDate", "workType", "oragnID", "professionCode", "price"})
public class QueryDoctorSource implements BaseRequest {
    public String doctorId;
    // This field is final, so every request sends sourceType 2.
    public final int sourceType = 2;
    public String professionCode;
    public String workDate;
    public int workType;
    public int oragnID;
    public double price;


    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "appoint.appointSourceService";
    }

    @Override
    public String getMethod() {
        return "queryDoctorSource";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return QueryDoctorSourceResponse.class;
    }
}
