/*
 * Builds a paged request to findRelationPatientsWithPage on pm.relationDoctor. The reply is parsed
 * as FindConcernPatientsResponse.
 */
package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.response.FindConcernPatientsResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Fixes the order in which the three public fields are written when the request is serialized.
 */
@JsonPropertyOrder({"doctorId", "start", "limit"})
public class FindRelationPatientsWithPage implements BaseRequest {
    @Override
    public Class<? extends Serializable> getResponseClass() {
        // The request layer uses this class to bind the reply, so changing it changes the type
        // callers receive.
        return FindConcernPatientsResponse.class;
    }

    @Override
    public String getMethod() {
        return "findRelationPatientsWithPage";
    }

    @Override
    public String getServiceId() {
        return "pm.relationDoctor";
    }

    @Override
    public String getUrl() {
      return null;
    }

    /**
     * 医生id
     */
    public String doctorId;

    /**
     * 开始
     */
    public int start;

    /**
     * 数量（排序：关注降序）
     */
    public String limit = "desc";

}
