/*
 * Takes the same parameters as GetAssessListByAllType but calls findAssessListAllType. It pages 10
 * at a time by default and decodes a list of FollowupFormBody.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;

import eh.entity.mpi.FollowupFormBody;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 获取评估列表
 */
@JsonPropertyOrder({"appId", "assessType", "organId", "departmentId", "start", "limit"})
public class GetAssessListByType implements BaseRequest {


    public String appId = "0";
    public String assessType;
    public int organId;
    public int departmentId;
    public int start;
    public int limit = 10;

    @Override
    public String getServiceId() {
        return "pm.healthAssessService";
    }

    @Override
    public String getMethod() {
        return "findAssessListAllType";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Type getResponseClass() {
        // The anonymous TypeReference subclass keeps the ArrayList of FollowupFormBody type
        // argument that erasure would drop, so getType hands the full generic type to the decoder.
        return new TypeReference<ArrayList<FollowupFormBody>>() {
        }.getType();
    }

}
