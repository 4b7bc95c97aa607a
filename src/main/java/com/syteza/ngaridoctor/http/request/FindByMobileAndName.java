/*
 * Sends a mobile and a patientName to findByMobileAndName on eh.patientService and types the reply
 * as a list of Patient, so more than one match can come back.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;
import eh.entity.mpi.Patient;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Finds the patients with a mobile and name.
 */
@JsonPropertyOrder({"mobile", "patientName"})
public class FindByMobileAndName implements BaseRequest {

    public String mobile;
    // Both fields are Strings and stay null unless set.
    public String patientName;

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
        return "findByMobileAndName";
    }

    @Override
    public Type getResponseClass() {
        // TypeReference keeps the Patient element type of the list at runtime despite erasure.
        return new TypeReference<ArrayList<Patient>>() {
        }.getType();
    }
}
