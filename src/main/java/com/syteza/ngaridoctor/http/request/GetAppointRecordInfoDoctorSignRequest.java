package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.AppointRecordResponse;

import java.lang.reflect.Type;

/**
 * Loads a remote clinic appointment for the signing doctor.
 */
@JsonPropertyOrder({"appointRecordId", "organId", "isNotOnline", "jobNumber", "doctorId"})
public class GetAppointRecordInfoDoctorSignRequest implements BaseRequest {

    public int appointRecordId;
    public Integer organId;
    public int isNotOnline;
    public String jobNumber;
    public Integer doctorId;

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
