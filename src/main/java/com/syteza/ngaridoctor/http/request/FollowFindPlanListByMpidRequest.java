/*
 * Requests a follow-up plan list for one mpiId from the follow query service's findPlanListByMpiId
 * method, paged by index and num, and decodes FollowFindPlanListByMpidResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FollowFindPlanListByMpidResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"mpiId", "doctorid", "index", "num"})
public class FollowFindPlanListByMpidRequest implements BaseRequest {
    public String mpiId;
    // Nothing here sets index, num or doctorid; as ints they are sent as 0 unless the caller
    // assigns them.
    public int index;
    public int num;
    public int doctorid;

    @Override
    public String getServiceId() {
        return "pm.followQueryService";
    }

    @Override
    public String getMethod() {
        return "findPlanListByMpiId";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Type getResponseClass() {
        return FollowFindPlanListByMpidResponse.class;
    }
}
