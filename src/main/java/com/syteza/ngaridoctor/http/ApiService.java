package com.syteza.ngaridoctor.http;

import com.syteza.ngaridoctor.http.response.CqbDiseaseDocList;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * One page (start, limit) of the doctors recommended for a disease type in an organ.
     */
    @NgariJsonPost(serviceId = "ds.screenRecommendService", method = "findRecommendDoctors")
    @POST("*.jsonRequest")
    Observable<ArrayList<CqbDiseaseDocList>> findRecommendDoctors(@ArrayItem int type, @ArrayItem int organId,
                                                                  @ArrayItem int start, @ArrayItem int limit);
}
