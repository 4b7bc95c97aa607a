/*
 * Queries effectiveSourceDoctors on basic.doctorService by department, organ and date, with paging
 * fields, and reports DoctorListResponse as the reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"department", "organId", "date", "start", "limit"})
public class EffectiveSourceDoctorsRequest implements BaseRequest {

    public int department ;
    public int organId;
    public String date;
    public int start = 0;
    // Final and set to 0, so every request sends limit 0 and callers cannot change it.
    public final int limit = 0;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "basic.doctorService";
    }

    @Override
    public Type getResponseClass() {
        return DoctorListResponse.class;
    }

    @Override
    public String getMethod() {
        return "effectiveSourceDoctors";
    }
}
