/*
 * Names a doctor and a patient id, both as strings, for the canCancelRelation method of
 * pm.followChatService; doctorId is written before mpiId, and getResponseClass returns null.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"doctorId", "mpiId"})
public class CanCancelRelation implements BaseRequest {
    public String doctorId;
    public String mpiId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "pm.followChatService";
    }

    @Override
    public String getMethod() {
        return "canCancelRelation";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
