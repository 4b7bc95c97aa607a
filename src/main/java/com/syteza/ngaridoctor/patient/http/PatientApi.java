package com.syteza.ngaridoctor.patient.http;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.http.response_legency.DoctorFoundPatient;

import eh.entity.mpi.Patient;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

/**
 * Adding a patient: look up the patients on file for a phone, name or ID card, and save a new one.
 */
public interface PatientApi {

    @NgariJsonPost(serviceId = "eh.patientService", method = "searchPatient")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<ArrayList<DoctorFoundPatient>>> searchPatient(@ArrayItem String keyword, @ArrayItem int doctorId);

    @NgariJsonPost(serviceId = "eh.patientService", method = "addPatient")
    @POST("*.jsonRequest")
    Observable<Patient> addPatient(@ArrayItem Patient patient, @ArrayItem int doctorId, @ArrayItem int source);
}
