/*
 * Request for mc.tj_meetClinic.groupEnable with the consultation id as its one argument and no
 * declared answer type.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Asks whether the consultation's group chat is still open.
 */
@JsonPropertyOrder("meetclinicId")
public class IsGroupEnable implements BaseRequest {

    /**
     * An int, 0 until set; no answer class is named below.
     */
    public int meetclinicId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.tj_meetClinic";
    }

    @Override
    public String getMethod() {
        return "groupEnable";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
