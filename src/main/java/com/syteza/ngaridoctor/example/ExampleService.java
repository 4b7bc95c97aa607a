/*
 * Two Retrofit calls that are both posted to *.jsonRequest. NgariJsonPost names the remote service
 * and method of each call, and the parameters marked ArrayItem make up that call's arguments.
 */
package com.syteza.ngaridoctor.example;

import eh.entity.mpi.Patient;
import io.reactivex.Observable;
import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

/**
 * The example screen's calls.
 */
public interface ExampleService {
    @NgariJsonPost(method = "submitBean", serviceId = "eh.exampleService")
    @POST("*.jsonRequest")
    Observable<String> submitBean(@ArrayItem ExampleFragmentActivity.ABean bean);

    @NgariJsonPost(method = "getOrUpdatePatient", serviceId = "eh.patientService")
    @POST("*.jsonRequest")
    Observable<Patient> getOrUpdatePatient(@ArrayItem Patient patient, @ArrayItem int doctorId, @ArrayItem int type);
}
