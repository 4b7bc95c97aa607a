/*
 * Sends a meetclinicId and a resultId to completeMeetClinicForMeetCenter on
 * mc.meetClinicFinishService, in the order the annotation fixes, and declares no response type.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Completes a consultation of a consultation centre.
 */
@JsonPropertyOrder({"meetclinicId", "resultId"})
public class CompleteMeetClinicForMeetCenterRequest implements BaseRequest {

    // Both ids are boxed, so either one can be left null.
    public Integer meetclinicId;
    public Integer resultId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.meetClinicFinishService";
    }

    @Override
    public String getMethod() {
        return "completeMeetClinicForMeetCenter";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
