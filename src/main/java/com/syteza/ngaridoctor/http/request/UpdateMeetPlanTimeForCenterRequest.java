/*
 * Request for mc.meetClinicService.updateMeetPlanTimeForCenter. The consultation, doctor and
 * expected time are serialized in that order, and no answer type is named.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Sets the planned time of a consultation centre's consultation.
 */
@JsonPropertyOrder({"meetclinicId", "doctorId", "expectTime"})
public class UpdateMeetPlanTimeForCenterRequest implements BaseRequest {

    public Integer meetclinicId;
    public Integer doctorId;
    // A java.util.Date; whether it goes out as a number or as a string depends on the Jackson
    // mapper's date settings.
    public Date expectTime;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.meetClinicService";
    }

    @Override
    public String getMethod() {
        return "updateMeetPlanTimeForCenter";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
