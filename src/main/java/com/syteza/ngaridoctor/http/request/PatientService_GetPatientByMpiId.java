/*
 * Describes a call to getPatientByMpiId on basic.patientService, using the mpiid field. It names
 * Patient as the result type.
 */
package com.syteza.ngaridoctor.http.request;

import eh.entity.mpi.Patient;

import java.lang.reflect.Type;

public class PatientService_GetPatientByMpiId implements BaseRequest {
    @Override
    public String getServiceId() {
        return "basic.patientService";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "getPatientByMpiId";
    }

    @Override
    public Type getResponseClass() {
        return Patient.class;
    }

    public String mpiid;
}
