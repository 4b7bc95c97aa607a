/*
 * Request for mc.meetClinicResultService.receiveMeetClinicForMeetCenter. Its one argument is a
 * result id, not a consultation id, and no answer type is named.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Receives a consultation of a consultation centre.
 */
@JsonPropertyOrder("resultId")
public class ReceiveMeetClinicForMeetCenterRequest implements BaseRequest {

    /**
     * Boxed, so it is null if unset.
     */
    public Integer resultId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.meetClinicResultService";
    }

    @Override
    public String getMethod() {
        return "receiveMeetClinicForMeetCenter";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
