/*
 * Describes a call to method autoFollow on pm.followPlanTriggerService, with no url. The doctrerId
 * and triggerType fields carry the arguments, and GetTargetDoctorInfoResponse is named as the
 * result type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.GetTargetDoctorInfoResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Jackson writes the listed properties in this order, so the JSON keeps this misspelled name for
 * the doctor id.
 */
@JsonPropertyOrder({"doctrerId", "triggerType"})
public class GetTargetDoctorInfo implements BaseRequest {
    @Override
    public String getServiceId() {
        return "pm.followPlanTriggerService";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "autoFollow";
    }

    @Override
    public Type getResponseClass() {
        return GetTargetDoctorInfoResponse.class;
    }

    public String doctrerId;
    public String triggerType;
}
