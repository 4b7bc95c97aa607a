package com.syteza.ngaridoctor.http;

import io.reactivex.Observable;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

public interface DoctorApiService {

    /**
     * Whether the doctor works for a cloud clinic centre in the organ.
     */
    @NgariJsonPost(serviceId = "mc.cloudClinicCenterService", method = "isCloudClinicCenter")
    @POST("*.jsonRequest")
    Observable<Boolean> isCloudClinicCenter(@ArrayItem int doctorId, @ArrayItem int organId);
}
