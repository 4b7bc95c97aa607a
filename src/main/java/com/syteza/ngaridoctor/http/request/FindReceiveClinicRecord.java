/*
 * Sends doctorId, start and pageCount to findReceiveClinicRecord on mc.cloudAppointRecordService
 * in that order and reads the reply as FindReceiveClinicRecordResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.FindReceiveClinicRecordResponse;

import java.lang.reflect.Type;

/**
 * Loads one page of the remote clinics the doctor receives.
 */
@JsonPropertyOrder({"doctorId", "start", "pageCount"})
public class FindReceiveClinicRecord implements BaseRequest {

    // A String, null unless set.
    public String doctorId;
    // start and pageCount are ints, so a request that never sets pageCount still sends it, as 0.
    public int start;
    public int pageCount;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.cloudAppointRecordService";
    }

    @Override
    public String getMethod() {
        return "findReceiveClinicRecord";
    }

    @Override
    public Type getResponseClass() {
        return FindReceiveClinicRecordResponse.class;
    }
}
