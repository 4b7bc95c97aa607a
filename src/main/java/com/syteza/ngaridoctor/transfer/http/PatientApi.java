package com.syteza.ngaridoctor.transfer.http;

import eh.entity.mpi.Patient;

import io.reactivex.Observable;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

/**
 * Patient calls of the transfer screens.
 */
public interface PatientApi {
    /**
     * Saves the edited patient; the server answers the stored patient.
     */
    @NgariJsonPost(method = "updatePatient", serviceId = "basic.patientService")
    @POST("*.jsonRequest")
    Observable<Patient> updatePatient(@ArrayItem Patient patient, @ArrayItem int source);
}
