/*
 * Sends an organId to getByOrganId on basic.organService, the same service GetOgranAddrArea uses,
 * and reads the reply as Organ from eh.entity.base.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import eh.entity.base.Organ;

import java.lang.reflect.Type;

/**
 * Loads one organ.
 */
@JsonPropertyOrder("organId")
public class GetOrganByOrganId implements BaseRequest {

    /**
     * Boxed, so it may be null.
     */
    public Integer organId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "basic.organService";
    }

    @Override
    public String getMethod() {
        return "getByOrganId";
    }

    @Override
    public Type getResponseClass() {
        return Organ.class;
    }
}
