/*
 * Describes a doctor search through searchDoctorWithTeam on basic.doctorService, using text
 * filters, paging by start, bussType and mask. SearchDoctorResponse is named as the result type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.SearchDoctorResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Fixes the order of all ten properties in the JSON.
 */
@JsonPropertyOrder({"professionCode", "area", "domain", "name", "onLine", "hasSignalSource", "start", "bussType", "proTitle", "mask"})
public class SearchDoctorRequest implements BaseRequest {
    // professionCode, area and hasSignalSource default to empty strings, while domain, name,
    // onLine and proTitle stay null unless they are set.
    public String professionCode = "";
    public String area = "";
    public String domain;
    public String name;
    public String onLine;
    public String hasSignalSource = "";
    public int start;
    public int bussType;
    public String proTitle;
    public int mask;


    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "basic.doctorService";
    }

    @Override
    public String getMethod() {
        return "searchDoctorWithTeam";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return SearchDoctorResponse.class;
    }
}
