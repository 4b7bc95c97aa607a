/*
 * Requests a page of articles for one doctor from the information service's getArticleBydoctorId
 * method. The page begins at start and takes limit items, 10 by default.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;

@JsonPropertyOrder({"doctorId", "start", "limit"})
public class GetArticleBydoctorId implements BaseRequest {

    public String doctorId;
    public int start;
    public int limit = 10;

    @Override
    public String getServiceId() {
        return "micro.infomationService";
    }

    @Override
    public String getMethod() {
        return "getArticleBydoctorId";
    }

    @Override
    public String getUrl() {
        return null;
    }

    // Builds the generic type ArrayList of ArticleEntry at run time, so the decoder knows the
    // element type of the returned list.
    @Override
    public Type getResponseClass() {
        return TypeFactory.defaultInstance().constructParametrizedType(ArrayList.class, ArrayList.class, ArticleEntry.class);
    }

}
