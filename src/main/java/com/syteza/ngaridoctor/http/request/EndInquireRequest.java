/*
 * Sends inqrieId to endConsult on consult.consultService and names no reply type; the spelling is
 * the JSON key, and the annotation repeats it, so renaming the field means changing both.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Ends a consult from its chat.
 */
@JsonPropertyOrder("inqrieId")
public class EndInquireRequest implements BaseRequest {

    /**
     * An int, so it sends 0 when unset.
     */
    public int inqrieId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "consult.consultService";
    }

    @Override
    public String getMethod() {
        return "endConsult";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
