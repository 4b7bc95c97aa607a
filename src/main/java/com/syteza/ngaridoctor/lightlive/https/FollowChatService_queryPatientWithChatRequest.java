/*
 * Describes a paged call to queryPatientWithChat on pm.followChatService for one doctor, with
 * index and limit selecting the page.
 */
package com.syteza.ngaridoctor.lightlive.https;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.lightlive.https.response.ConsultService_findUnfinishedConsultForShareLiveCourseResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Fixes the serialized field order to doctorId, index, limit, which Jackson would not otherwise
 * guarantee.
 */
@JsonPropertyOrder({"doctorId", "index", "limit"})
public class FollowChatService_queryPatientWithChatRequest implements BaseRequest {
    public int doctorId;
    public int index;
    public int limit;

    @Override
    public String getServiceId() {
        return "pm.followChatService";
    }

    @Override
    public String getMethod() {
        return "queryPatientWithChat";
    }

    @Override
    public Type getResponseClass() {
        // The reply is parsed as ConsultService_findUnfinishedConsultForShareLiveCourseResponse.
        return ConsultService_findUnfinishedConsultForShareLiveCourseResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
