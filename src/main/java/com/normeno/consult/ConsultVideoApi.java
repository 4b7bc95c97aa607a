package com.normeno.consult;

import com.syteza.ngaridoctor.http.response.ResponseWraper;

import io.reactivex.Observable;
import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

/**
 * Consult video services: saves the address of a consult's video recording.
 */
public interface ConsultVideoApi {

    @NgariJsonPost(serviceId = "consult.consultService", method = "saveConsultVideoUrl")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<Boolean>> saveConsultVideoUrl(@ArrayItem Integer consultId, @ArrayItem String videoUrl);
}
