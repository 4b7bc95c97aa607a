/*
 * Sent as method addTargetDoctor on mc.requestMeetClinic. The four Integer fields go out in the
 * order meetclinicId, doctorId, organId, dptId, as JsonPropertyOrder fixes it, so reordering that
 * list changes the argument positions.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Invites one more doctor to a consultation.
 */
@JsonPropertyOrder({"meetclinicId", "doctorId", "organId", "dptId"})
public class AddTargetDoctorRequest implements BaseRequest {

    public Integer meetclinicId;
    public Integer doctorId;
    public Integer organId;
    public Integer dptId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.requestMeetClinic";
    }

    @Override
    public String getMethod() {
        return "addTargetDoctor";
    }

    @Override
    public Type getResponseClass() {
        // With no response type, the reply is kept as raw text.
        return null;
    }
}
