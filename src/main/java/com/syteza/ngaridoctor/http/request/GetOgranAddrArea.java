/*
 * Sends an organId to getOrganAddrArea on basic.organService and reads the reply as the app's
 * OrganAddrArea model.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.model.OrganAddrArea;

import java.lang.reflect.Type;

/**
 * Loads the area of an organ.
 */
@JsonPropertyOrder("organId")
public class GetOgranAddrArea implements BaseRequest {

    /**
     * Boxed, so it may be null when unset.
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
        return "getOrganAddrArea";
    }

    @Override
    public Type getResponseClass() {
        return OrganAddrArea.class;
    }
}
