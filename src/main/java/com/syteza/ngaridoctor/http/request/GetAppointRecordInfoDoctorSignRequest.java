/*
 * Sends five fields to getAppointRecordInfoDoctorSign on mc.cloudAppointRecordService in the
 * annotated order and reads the reply as AppointRecordResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.AppointRecordResponse;

import java.lang.reflect.Type;

/**
 * Loads a remote clinic appointment for the signing doctor.
 */
@JsonPropertyOrder({"doctorId", "appointRecordId", "organId", "isNotOnline", "jobNumber"})
public class GetAppointRecordInfoDoctorSignRequest implements BaseRequest {

    // doctorId and organId are boxed and may be null; appointRecordId and isNotOnline are ints
    // that default to 0.
    public Integer doctorId;
    public int appointRecordId;
    public Integer organId;
    public int isNotOnline;
    // A String, null unless set.
    public String jobNumber;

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
        return "getAppointRecordInfoDoctorSign";
    }

    @Override
    public Type getResponseClass() {
        return AppointRecordResponse.class;
    }
}
