/*
 * Asks the health assess service's getAssessConclusionInfoByAssessId method for one assessment's
 * conclusion, keyed by formId, and decodes the reply as FollowupFormBodyResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FollowupFormBodyResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder("formId")
public class GetAssessByAssessId implements BaseRequest {
    /**
     * The only JSON property; it is null unless the caller assigns it.
     */
    public String formId;

    @Override
    public String getServiceId() {
        return "pm.healthAssessService";
    }

    @Override
    public String getMethod() {
        return "getAssessConclusionInfoByAssessId";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Type getResponseClass() {
        return FollowupFormBodyResponse.class;
    }
}
