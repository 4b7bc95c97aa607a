/*
 * Requests assessment lists of every type from the health assess service's
 * findAssessListAllTypeAfter. The list is filtered by organId and departmentId and paged by start
 * and limit, and the reply is decoded as one HistoryFormResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;

import eh.entity.mpi.HistoryFormResponse;

import java.lang.reflect.Type;

@JsonPropertyOrder({"appId", "assessType", "organId", "departmentId", "start", "limit"})
public class GetAssessListByAllType implements BaseRequest {


    // Unless changed, appId is sent as the text 0 and limit as 15.
    public String appId = "0";
    public String assessType;
    public int organId;
    public int departmentId;
    public int start;
    public int limit = 15;

    @Override
    public String getServiceId() {
        return "pm.healthAssessService";
    }

    @Override
    public String getMethod() {
        return "findAssessListAllTypeAfter";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Type getResponseClass() {
        return new TypeReference<HistoryFormResponse>() {
        }.getType();
    }

}
