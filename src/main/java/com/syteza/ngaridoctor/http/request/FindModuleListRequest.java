/*
 * Pages findMyModuleList on pm.followQueryService for one doctor and reports its reply type as a
 * list of ModelMap.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;

import eh.entity.mpi.ModelMap;

import java.lang.reflect.Type;
import java.util.ArrayList;

@JsonPropertyOrder({"doctorId", "start", "limit"})
public class FindModuleListRequest implements BaseRequest {
    public int doctorId;
    public int start;
    // Has no default, so it goes out as 0 unless set.
    public int limit;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "pm.followQueryService";
    }

    // An anonymous TypeReference captures ArrayList of ModelMap with its element type intact,
    // which a plain class literal would lose to erasure.
    @Override
    public Type getResponseClass() {
        return new TypeReference<ArrayList<ModelMap>>() {}.getType();
    }

    @Override
    public String getMethod() {
        return "findMyModuleList";
    }
}
