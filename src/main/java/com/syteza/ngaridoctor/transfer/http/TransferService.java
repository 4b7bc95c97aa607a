/*
 * Declares two basic.patientService calls to the JSON request endpoint. One looks up patients by
 * certificate for a doctor and returns them wrapped in ResponseWraper. The other creates a patient
 * for a doctor and returns the stored Patient.
 */
package com.syteza.ngaridoctor.transfer.http;

import com.syteza.ngaridoctor.http.response_legency.DoctorFoundPatient;
import com.syteza.ngaridoctor.http.response.ResponseWraper;

import eh.entity.mpi.Patient;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

/**
 * Patient look-up and creation when a transfer is made for a new patient.
 */
public interface TransferService {
    /**
     * Its DoctorFoundPatient elements are the type that PatientChooserDialog.show takes.
     */
    @NgariJsonPost(method = "findPatientsByCertificate", serviceId = "basic.patientService")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<ArrayList<DoctorFoundPatient>>> findPatientsByCertificate(@ArrayItem String certificate, @ArrayItem int doctorId);

    @NgariJsonPost(method = "addPatient", serviceId = "basic.patientService")
    @POST("*.jsonRequest")
    Observable<Patient> addPatient(@ArrayItem Patient patient, @ArrayItem int doctorId, @ArrayItem int source);
}
