/*
 * Requests history assessment records of every type from findHistoryAssessListAllType on the
 * health assess service and decodes one HistoryFormResponse. The eight fields are sent in the
 * listed order. Unlike in GetHistoryFormRequest, appId here is a String.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;

import eh.entity.mpi.HistoryFormResponse;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * 获取历史列表的请求参数
 */
@JsonPropertyOrder({"appId", "doctId", "userId", "assessType", "writeType", "mDate", "start", "limit"})
public class GetHistoryFormAllRequest implements BaseRequest {
    public String appId;


    public String userId;

    // No defaults are set: start, limit and doctId go out as 0, and appId, userId, mDate,
    // assessType and writeType go out as null unless assigned.
    public Date mDate;

    public int start;
    public int limit;

    public int doctId;

    public String assessType;

    public String writeType;//填写方式


    public GetHistoryFormAllRequest() {
        super();

    }

    @Override
    public String getServiceId() {
        return "pm.healthAssessService";
    }

    @Override
    public String getMethod() {
        return "findHistoryAssessListAllType";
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
