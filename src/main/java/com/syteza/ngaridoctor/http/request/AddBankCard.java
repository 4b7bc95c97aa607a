/*
 * Sends a list of bank card entries to the addBankCard method of basic.doctorBankCardService.
 * Because it is an ArrayList subclass, Jackson writes it as a JSON array of its elements rather
 * than as an object.
 */
package com.syteza.ngaridoctor.http.request;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class AddBankCard extends ArrayList<AddBankCard.AddBakCardEntity> implements BaseRequest {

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
        return "addBankCard";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    /**
     * One card entry. The id is a primitive int, so an unset id is sent as 0 rather than left out.
     */
    public static class AddBakCardEntity implements Serializable {
        public String bankName;
        public String cardNo;
        public int id;
        public String cardName;
        public String subBank;
        public String doctorId;
    }
}
