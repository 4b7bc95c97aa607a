/*
 * Names the argument-free call eh.unLoginSevice.getProvinceCityList and reads its answer as a
 * CityAreaAddressListPost.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.CityAreaAddressListPost;

import java.lang.reflect.Type;

/**
 * Loads the provinces and cities.
 */
public class GetPrinceCityListRequest implements BaseRequest {

    @Override
    public String getUrl() {
        // Null, so no URL is given; only the service id and method below carry a value.
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.unLoginSevice";
    }

    @Override
    public String getMethod() {
        return "getProvinceCityList";
    }

    @Override
    public Type getResponseClass() {
        return CityAreaAddressListPost.class;
    }
}
