package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Loads how many days ahead a referral may be applied for in an organ.
 */
@JsonPropertyOrder("organid")
public class GetApplyReferralDateNumRequest implements BaseRequest {

    public Integer organid;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "ts.transferService";
    }

    @Override
    public String getMethod() {
        return "getApplyReferralDateNum";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
