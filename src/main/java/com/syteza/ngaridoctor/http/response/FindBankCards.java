/*
 * Request for a doctor's bank cards, sent to method "findBankCards" on
 * "basic.doctorBankCardService". Unlike most requests here, it names DocterBankCardListResponse as
 * its response class.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.request.BaseRequest;

import java.io.Serializable;

public class FindBankCards implements BaseRequest {
    public String doctorId;

    /**
     * doctorId is the only field and is set only here.
     */
    public FindBankCards(String doctorId){
        this.doctorId = doctorId;
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return DocterBankCardListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findBankCards";
    }

    @Override
    public String getServiceId() {
        return "basic.doctorBankCardService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
