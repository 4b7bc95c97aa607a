package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;

import java.lang.reflect.Type;

/**
 * Searches the doctors for remote clinics by name.
 */
@JsonPropertyOrder({"doctorName", "start"})
public class SearchDoctorsForClinicRequest implements BaseRequest {

    public String doctorName;
    public int start;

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
        return "searchDoctorsForClinic";
    }

    @Override
    public Type getResponseClass() {
        return DoctorListResponse.class;
    }
}
