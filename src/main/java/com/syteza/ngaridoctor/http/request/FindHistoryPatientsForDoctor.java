/*
 * Sends a doctorId and a start offset to findHistoryPatientsForDoctor on eh.patientService and
 * types the reply as a list of FindConcernPatientItem from the app's model package.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;
import com.syteza.ngaridoctor.http.model.FindConcernPatientItem;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Loads one page of the patients the doctor saw before.
 */
@JsonPropertyOrder({"doctorId", "start"})
public class FindHistoryPatientsForDoctor implements BaseRequest {

    // A String, null unless set.
    public String doctorId;
    // An int, so it is 0 unless set.
    public int start;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.patientService";
    }

    @Override
    public String getMethod() {
        return "findHistoryPatientsForDoctor";
    }

    @Override
    public Type getResponseClass() {
        // The anonymous TypeReference subclass carries the generic list type past erasure so the
        // element type is known when the reply is read.
        return new TypeReference<ArrayList<FindConcernPatientItem>>() {
        }.getType();
    }
}
