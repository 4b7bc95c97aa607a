/*
 * Packs a docId and a signImage string for createOrUpdatePersonalSeal on eh.eSignService, in that
 * order, and names CreateOrUpdatePersonalSealResponse as the reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.CreateOrUpdatePersonalSealResponse;

import java.lang.reflect.Type;

/**
 * Saves the doctor's hand-written seal image.
 */
@JsonPropertyOrder({"docId", "signImage"})
public class CreateOrUpdatePersonalSealRequest implements BaseRequest {

    public Integer docId;
    // Held as a String, so the image must already be text-encoded by whoever fills it in.
    public String signImage;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.eSignService";
    }

    @Override
    public String getMethod() {
        return "createOrUpdatePersonalSeal";
    }

    @Override
    public Type getResponseClass() {
        return CreateOrUpdatePersonalSealResponse.class;
    }
}
