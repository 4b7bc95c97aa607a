/*
 * Fetches a doctor's last used bank card by doctorId from the doctor bank card service's
 * getLastUseCard method. The response type is declared as a Serializable class, here
 * DoctorBankCard.
 */
package com.syteza.ngaridoctor.http.request;

import eh.entity.base.DoctorBankCard;

import java.io.Serializable;

public class GetLastUseCard implements BaseRequest {

    public String doctorId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return DoctorBankCard.class;
    }

    @Override
    public String getMethod() {
        return "getLastUseCard";
    }

    @Override
    public String getServiceId() {
        return "basic.doctorBankCardService";
    }

}
