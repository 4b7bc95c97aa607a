/*
 * Sends a clinicId and a doctorId to getMeetclinicDetail on mc.tj_meetClinicService and reads the
 * reply as MeetClinicDetailResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;

import java.lang.reflect.Type;

/**
 * Loads a consultation for the doctor.
 */
@JsonPropertyOrder({"clinicId", "doctorId"})
public class GetMeetclinicDetailRequest implements BaseRequest {

    // clinicId is an int and 0 when unset; doctorId below is boxed and may be null.
    public int clinicId;
    public Integer doctorId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.tj_meetClinicService";
    }

    @Override
    public String getMethod() {
        return "getMeetclinicDetail";
    }

    @Override
    public Type getResponseClass() {
        return MeetClinicDetailResponse.class;
    }
}
