/*
 * Retrofit interface that fetches an organisation's article configuration for the doctor app,
 * given its organ id, as an RxJava Observable.
 */
package com.syteza.ngaridoctor.information.http;

import com.syteza.ngaridoctor.information.http.response.ArticleConfig;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ArticleConfigService {


    @GET("appnews/micro/getOrganConfigDoctor?ngaripro=ngaridoctor")
    Observable<ArticleConfig> getOrganConfig(@Query("organid") int organid);
}
