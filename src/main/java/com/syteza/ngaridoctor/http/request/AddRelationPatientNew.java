/*
 * Wraps one RelationPatient for the addRelationPatientNew method of pm.relationPatient and reports
 * AddRelationPatientResponse as its reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.AddRelationPatientResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import eh.entity.mpi.RelationPatient;

import java.lang.reflect.Type;

@JsonPropertyOrder("rp")
public class AddRelationPatientNew implements BaseRequest {

    /**
     * The only serialized field; it stays null unless the caller sets it before sending.
     */
    public RelationPatient rp;


    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "pm.relationPatient";
    }

    @Override
    public Type getResponseClass() {
        return AddRelationPatientResponse.class;
    }

    @Override
    public String getMethod() {
        return "addRelationPatientNew";
    }
}
