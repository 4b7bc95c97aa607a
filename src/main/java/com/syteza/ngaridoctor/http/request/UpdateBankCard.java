/*
 * Request that is itself a list of AddBankCard.AddBakCardEntity records, the entity type
 * AddBankCard also uses, addressed to method "updateBankCard" on "basic.doctorBankCardService"; it
 * declares no response class or URL.
 */
package com.syteza.ngaridoctor.http.request;

import java.io.Serializable;
import java.util.ArrayList;

public class UpdateBankCard extends ArrayList<AddBankCard.AddBakCardEntity> implements BaseRequest {
    @Override
    public String getServiceId() {
        return "basic.doctorBankCardService";
    }

    @Override
    public String getMethod() {
        return "updateBankCard";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
