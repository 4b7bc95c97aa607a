/*
 * Asks findFormAndModuleWithLimitAndCount on pm.followQueryService about one doctor, passing two
 * integers, modleNum and formNum, and reports FindFormListAndModuleListResponse as the reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FindFormListAndModuleListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"doctId", "modleNum", "formNum"})
public class FindFormListAndModuleListRequest implements BaseRequest {
    public int doctId;
    public int modleNum;
    // All three fields are primitive ints, so any left unset are sent as 0.
    public int formNum;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "pm.followQueryService";
    }

    @Override
    public Type getResponseClass() {
        return FindFormListAndModuleListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findFormAndModuleWithLimitAndCount";
    }
}
