/*
 * Request for eh.sessionDetailService.querySessionDetail. The session, member, member type and
 * page are serialized in that order, and the answer is read as SessionDetailList.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.SessionDetailList;

import java.lang.reflect.Type;

/**
 * Loads one page of a system message session.
 */
@JsonPropertyOrder({"sessionId", "memberId", "memberType", "page"})
public class QuerySessionDetail implements BaseRequest {

    // The three ids are boxed and may be null; page alone is an int.
    public Integer sessionId;
    public Integer memberId;
    public Integer memberType;
    // 0 until set; the code does not show whether pages count from 0 or 1.
    public int page;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.sessionDetailService";
    }

    @Override
    public String getMethod() {
        return "querySessionDetail";
    }

    @Override
    public Type getResponseClass() {
        return SessionDetailList.class;
    }
}
