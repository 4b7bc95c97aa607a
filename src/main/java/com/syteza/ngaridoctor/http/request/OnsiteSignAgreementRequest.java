/*
 * Request for eh.requestSignRecordService.getSignAgreement, sending organId then agreeType, with
 * no declared answer type.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Loads the text of the organ's on-site signing agreement.
 */
@JsonPropertyOrder({"organId", "agreeType"})
public class OnsiteSignAgreementRequest implements BaseRequest {

    // Boxed, so it may go out as null; agreeType is an int and stays 0 until set.
    public Integer organId;
    public int agreeType;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.requestSignRecordService";
    }

    @Override
    public String getMethod() {
        return "getSignAgreement";
    }

    @Override
    public Type getResponseClass() {
        // Null: no answer class is named.
        return null;
    }
}
