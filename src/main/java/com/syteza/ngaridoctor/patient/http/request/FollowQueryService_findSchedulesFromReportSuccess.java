/*
 * Request descriptor for method findSchedulesFromReportSuccess of service pm.followQueryService.
 * It carries a plan id, a team flag, a doctor id and paging values, declares
 * FollowQueryServiceFindByMpiIdResponse as its response type, and returns no URL of its own.
 */
package com.syteza.ngaridoctor.patient.http.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.response_legency.FollowQueryServiceFindByMpiIdResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Fixes the order in which Jackson writes these fields.
 */
@JsonPropertyOrder(value = {"planId","teamflag","doctorId","page","limit"})
public class FollowQueryService_findSchedulesFromReportSuccess implements BaseRequest {

    public String planId;
    public boolean teamflag;
    public int doctorId;
    public int page;
    public int limit;

    @Override
    public Type getResponseClass() {
        return FollowQueryServiceFindByMpiIdResponse.class;
    }

    @Override
    public String getServiceId() {
        return "pm.followQueryService";
    }

    @Override
    public String getMethod() {
        return "findSchedulesFromReportSuccess";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
