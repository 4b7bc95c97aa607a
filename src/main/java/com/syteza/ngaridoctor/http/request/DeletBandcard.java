/*
 * Sends one bank card id to the delBankCard method of basic.doctorBankCardService, the service
 * AddBankCard also targets; getResponseClass returns null.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

public class DeletBandcard implements BaseRequest {
    public int bankId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "basic.doctorBankCardService";
    }

    @Override
    public String getMethod() {
        return "delBankCard";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
