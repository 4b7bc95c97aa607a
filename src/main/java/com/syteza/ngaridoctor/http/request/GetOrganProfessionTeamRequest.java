/*
 * Sends organId, key and flag to findOrganProfessionTeamByKey on basic.departmentService in that
 * order and reads the reply as VilidProfessionListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.VilidProfessionListResponse;

import java.lang.reflect.Type;

/**
 * Loads the professions and teams of an organ under a key.
 */
@JsonPropertyOrder({"organId", "key", "flag"})
public class GetOrganProfessionTeamRequest implements BaseRequest {

    // Boxed, so it may be null.
    public Integer organId;
    // A long, unlike the int and Integer ids elsewhere in this request; 0 unless set.
    public long key;
    // An int, 0 unless set.
    public int flag;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "basic.departmentService";
    }

    @Override
    public String getMethod() {
        return "findOrganProfessionTeamByKey";
    }

    @Override
    public Type getResponseClass() {
        return VilidProfessionListResponse.class;
    }
}
