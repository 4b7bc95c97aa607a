/*
 * Sends a doctorId and a start offset to findAllMassInfoWithPage on eh.massRoot and asks for the
 * reply as a list of MassRoot.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;
import eh.entity.msg.MassRoot;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Loads one page of the doctor's mass messages.
 */
@JsonPropertyOrder({"doctorId", "start"})
public class FindAllMassInfoWithPage implements BaseRequest {

    // A String here, not an int.
    public String doctorId;
    public int start;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.massRoot";
    }

    @Override
    public String getMethod() {
        return "findAllMassInfoWithPage";
    }

    @Override
    public Type getResponseClass() {
        // The anonymous TypeReference subclass keeps the generic ArrayList<MassRoot> type, which a
        // class literal would lose to erasure, and getType returns it.
        return new TypeReference<ArrayList<MassRoot>>() {
        }.getType();
    }
}
