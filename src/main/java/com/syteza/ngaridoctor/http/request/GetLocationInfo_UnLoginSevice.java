/*
 * Sends lat and lon, in that order, to getLocationInfo on eh.unLoginSevice and reads the reply as
 * LocationResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.LocationResponse;

import java.lang.reflect.Type;

/**
 * Loads the area of a position, before login.
 */
@JsonPropertyOrder({"lat", "lon"})
public class GetLocationInfo_UnLoginSevice implements BaseRequest {

    // Primitive doubles, so a request whose position is never set goes out as 0.0, 0.0.
    public double lat;
    public double lon;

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
        return "getLocationInfo";
    }

    @Override
    public Type getResponseClass() {
        return LocationResponse.class;
    }
}
