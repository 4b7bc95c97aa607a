package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Accepts a remote clinic in one of the doctor's employments.
 */
@JsonPropertyOrder({"doctorId", "telClinicId", "organId", "clinicPrice", "sourceLevel", "appointDepartId", "appointDepartName"})
public class VirtualAccept implements BaseRequest {

    public int doctorId;
    public String telClinicId;
    public Integer organId;
    public Double clinicPrice;
    public Integer sourceLevel;
    public String appointDepartId;
    public String appointDepartName;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.cloudClinicStatusChangeService";
    }

    @Override
    public String getMethod() {
        return "receiveVirtualCloud";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
