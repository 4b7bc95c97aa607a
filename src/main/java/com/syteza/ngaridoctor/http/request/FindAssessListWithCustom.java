/*
 * Pages findAssessListWithCustom on pm.healthAssessService by organ, department and a custom
 * string; limit defaults to 10 and start to 0.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;

import eh.entity.mpi.FollowupFormBody;

import java.lang.reflect.Type;
import java.util.ArrayList;

@JsonPropertyOrder({"organId", "depId", "customString", "start", "limit"})
public class FindAssessListWithCustom implements BaseRequest {
    public int organId;
    public int depId;
    public String customString;
    public int start;
    public int limit=10;


    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "pm.healthAssessService";
    }

    // The anonymous TypeReference subclass keeps the generic argument, so this returns ArrayList
    // of FollowupFormBody as a parameterized type rather than the erased ArrayList class. A new
    // instance is built on each call.
    @Override
    public Type getResponseClass() {
        return new TypeReference<ArrayList<FollowupFormBody>>() {
        }.getType();
    }

    @Override
    public String getMethod() {
        return "findAssessListWithCustom";
    }
}
