/*
 * Describes the department service's findValidOrganProfessionTeam call with organId,
 * professionType and flag, answered by VilidProfessionListResponse and sent without a web address.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.VilidProfessionListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"organId", "professionType", "flag"})
public class FindValidOrganProfessionTeamRequest implements BaseRequest {

    @Override
    public String getServiceId() {
        return "basic.departmentService";
    }

    public int organId;
    // Unless the caller changes them, professionType goes out as 1, flag as 0, and organId as 0.
    public int professionType = 1;
    public int flag = 0;

    @Override
    public String getMethod() {
        return "findValidOrganProfessionTeam";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Type getResponseClass() {
        return VilidProfessionListResponse.class;
    }
}
