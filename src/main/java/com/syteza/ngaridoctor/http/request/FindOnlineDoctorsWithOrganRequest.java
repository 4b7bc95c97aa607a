/*
 * Sends index, pageCount and organId to findOnlineDoctorsWithOrgan on mc.cloudClinicQueryService
 * in that order and reads the reply as FindOnlineDoctorsWithOrganResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.FindOnlineDoctorsWithOrganResponse;

import java.lang.reflect.Type;

/**
 * Loads the online doctors of an organ for remote clinics.
 */
@JsonPropertyOrder({"index", "pageCount", "organId"})
public class FindOnlineDoctorsWithOrganRequest implements BaseRequest {

    // index and pageCount are ints, 0 unless set; organId below is boxed and may be null.
    public int index;
    public int pageCount;
    public Integer organId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.cloudClinicQueryService";
    }

    @Override
    public String getMethod() {
        return "findOnlineDoctorsWithOrgan";
    }

    @Override
    public Type getResponseClass() {
        return FindOnlineDoctorsWithOrganResponse.class;
    }
}
