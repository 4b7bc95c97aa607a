/*
 * Has the same shape as FindBannerByDoctorId and uses the same eh.bannerService, but calls
 * findFollowBannerByDoctorId; the reply is typed as a list of Banner.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;
import eh.entity.msg.Banner;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Loads the banners of the doctor's patient screen.
 */
@JsonPropertyOrder("doctorId")
public class FindBannerByDoctorIdFollowup implements BaseRequest {

    /**
     * A String, null unless set.
     */
    public String doctorId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.bannerService";
    }

    @Override
    public String getMethod() {
        return "findFollowBannerByDoctorId";
    }

    @Override
    public Type getResponseClass() {
        // TypeReference keeps the Banner element type of the list at runtime despite erasure.
        return new TypeReference<ArrayList<Banner>>() {
        }.getType();
    }
}
