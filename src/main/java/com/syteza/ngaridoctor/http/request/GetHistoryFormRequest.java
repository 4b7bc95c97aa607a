/*
 * Requests history assessment records from findHistoryAssessList on the health assess service and
 * decodes a list of GetHistoryList. It uses the same fields as GetHistoryFormAllRequest, except
 * that appId is an int.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.GetHistoryList;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

/**
 * 获取历史列表的请求参数
 */
@JsonPropertyOrder({"appId", "doctId", "userId", "assessType", "writeType", "mDate", "start", "limit"})
public class GetHistoryFormRequest implements BaseRequest {
    // As an int, appId is sent as 0 when unset, where the String variant sends null.
    public int appId;


    public String userId;

    public Date mDate;

    public int start;
    public int limit;

    public int doctId;

    public String assessType;

    public String writeType;//填写方式


    public GetHistoryFormRequest() {
        super();

    }

    @Override
    public String getServiceId() {
        return "pm.healthAssessService";
    }

    @Override
    public String getMethod() {
        return "findHistoryAssessList";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Type getResponseClass() {
        // The anonymous TypeReference keeps the list's element type, so each entry is decoded as a
        // GetHistoryList.
        return new TypeReference<ArrayList<GetHistoryList>>() {
        }.getType();
    }

}
