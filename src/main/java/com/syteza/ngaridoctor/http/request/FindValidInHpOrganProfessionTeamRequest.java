/*
 * Describes a remote call to the department service's findValidInHpOrganProfessionTeam method. It
 * sends organId and flag and decodes the reply as VilidProfessionListResponse, and getUrl returns
 * null, so no web address is supplied.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.VilidProfessionListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Jackson writes organId before flag; both are ints and go out as 0 when unset.
 */
@JsonPropertyOrder({"organId", "flag"})
public class FindValidInHpOrganProfessionTeamRequest implements BaseRequest {

    public int organId;
    public int flag;

    @Override
    public String getServiceId() {
        return "basic.departmentService";
    }

    @Override
    public String getMethod() {
        return "findValidInHpOrganProfessionTeam";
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
