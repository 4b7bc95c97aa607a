/*
 * Sends doctorId, index, key and labelName to findLabelPatient on pm.relationDoctor in that order
 * and types the reply as a list of Patient.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;
import eh.entity.mpi.Patient;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Searches the patients under a label by key, one page from index.
 */
@JsonPropertyOrder({"doctorId", "index", "key", "labelName"})
public class FindLabelPatient implements BaseRequest {

    public String doctorId;
    // index is the only int field; the three String fields stay null unless set.
    public int index;
    public String key;
    public String labelName;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "pm.relationDoctor";
    }

    @Override
    public String getMethod() {
        return "findLabelPatient";
    }

    @Override
    public Type getResponseClass() {
        // TypeReference keeps the Patient element type of the list at runtime.
        return new TypeReference<ArrayList<Patient>>() {
        }.getType();
    }
}
