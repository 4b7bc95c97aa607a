/*
 * Sends one area string to findByAddrAreaLikeInWithOther on eh.unLoginSevice and reads the reply
 * as QueryRelaOrganNewResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.QueryRelaOrganNewResponse;

import java.lang.reflect.Type;

/**
 * Loads the organs whose area code starts with area, before login.
 */
@JsonPropertyOrder("area")
public class FindByAddrAreaLikeInWithOtherUnLoginRequest implements BaseRequest {

    /**
     * Matched as a prefix, so a shorter value matches a wider set of area codes than a longer one.
     */
    public String area;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.unLoginSevice";
    }

    @Override
    public String getMethod() {
        return "findByAddrAreaLikeInWithOther";
    }

    @Override
    public Type getResponseClass() {
        return QueryRelaOrganNewResponse.class;
    }
}
