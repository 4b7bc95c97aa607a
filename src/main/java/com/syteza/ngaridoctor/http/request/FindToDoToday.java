/*
 * Sends a doctorId to findToDoToday on mc.cloudAppointRecordService, the same service
 * FindReceiveClinicRecord uses, and reads the reply as FindToDoTodayResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.FindToDoTodayResponse;

import java.lang.reflect.Type;

/**
 * Loads the doctor's remote clinics of today.
 */
@JsonPropertyOrder("doctorId")
public class FindToDoToday implements BaseRequest {

    /**
     * An int here, whereas FindReceiveClinicRecord sends doctorId as a String.
     */
    public int doctorId;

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
        return "findToDoToday";
    }

    @Override
    public Type getResponseClass() {
        return FindToDoTodayResponse.class;
    }
}
