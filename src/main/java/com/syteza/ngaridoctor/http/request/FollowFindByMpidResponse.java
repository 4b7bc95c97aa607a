/*
 * Builds the request for findByPlanIdAndLimit on the follow query service. It sends a plan id, a
 * doctor id and a window given by index and num, and decodes the reply as
 * FollowQueryServiceFindByMpiIdResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response_legency.FollowQueryServiceFindByMpiIdResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Jackson writes planId first, then doctorid, index and num, in that order.
 */
@JsonPropertyOrder({"planId", "doctorid", "index", "num"})
public class FollowFindByMpidResponse implements BaseRequest {

    public int index;
    public int num;
    public int doctorid;

    public String planId;

    @Override
    public String getServiceId() {
        return "pm.followQueryService";
    }

    @Override
    public String getMethod() {
        return "findByPlanIdAndLimit";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Type getResponseClass() {
        return FollowQueryServiceFindByMpiIdResponse.class;
    }

}
