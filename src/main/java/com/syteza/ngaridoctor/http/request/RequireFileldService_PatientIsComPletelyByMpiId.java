/*
 * Request for eh.requireFileldService.patientIsComPletelyByMpiId, sending bussType then mpiId,
 * with no declared answer type.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Asks whether the patient's data is complete for a business type.
 */
@JsonPropertyOrder({"bussType", "mpiId"})
public class RequireFileldService_PatientIsComPletelyByMpiId implements BaseRequest {

    // An int, 0 until set.
    public int bussType;
    // The patient key as a String; null until set.
    public String mpiId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.requireFileldService";
    }

    @Override
    public String getMethod() {
        return "patientIsComPletelyByMpiId";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
