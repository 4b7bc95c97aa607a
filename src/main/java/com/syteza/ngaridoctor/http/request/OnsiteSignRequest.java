/*
 * Request for getOnsiteSignInfo on the same eh.requestSignRecordService as
 * OnsiteSignAgreementRequest. The one argument is a boxed doctor id and the answer is read as
 * OnsiteSignResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.OnsiteSignResponse;

import java.lang.reflect.Type;

/**
 * Loads the doctor's on-site signing settings.
 */
@JsonPropertyOrder("doctorId")
public class OnsiteSignRequest implements BaseRequest {

    /**
     * Integer, so it may go out as null when unset.
     */
    public Integer doctorId;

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
        return "getOnsiteSignInfo";
    }

    @Override
    public Type getResponseClass() {
        return OnsiteSignResponse.class;
    }
}
