package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;

import java.lang.reflect.Type;

/**
 * Searches the doctors for remote clinics by name, one page from start.
 */
@JsonPropertyOrder({"doctorName", "organId", "doctorId", "relation", "start", "limit"})
public class SearchDoctorsForClinicRequest implements BaseRequest {

    public String doctorName;
    /**
     * 0 and null leave the organ, the asking doctor and the relation open.
     */
    public int organId;
    public int doctorId;
    public String relation;
    public int start;
    /**
     * The page size; the caller also steps its offset by it.
     */
    public int limit = 10;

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
