/*
 * Request descriptor for method queryHistoryAnswer of service pm.abnormalPlanService, keyed by a
 * schedule id and a form id, with QueryHistoryAnswerResponse as its response type and no URL of
 * its own.
 */
package com.syteza.ngaridoctor.patient.http.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.patient.http.response.QueryHistoryAnswerResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * 查询历史记录
 */

@JsonPropertyOrder(value = {"scheduleId","formId"})
public class FollowQueryService_queryHistoryAnswer implements BaseRequest {

    // Jackson writes scheduleId first, then formId, following the order annotation.
    public int scheduleId;
    public String formId;

    @Override
    public Type getResponseClass() {
        return QueryHistoryAnswerResponse.class;
    }

    @Override
    public String getServiceId() {
        return "pm.abnormalPlanService";
    }

    @Override
    public String getMethod() {
        return "queryHistoryAnswer";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
