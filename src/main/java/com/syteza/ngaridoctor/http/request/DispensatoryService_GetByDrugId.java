/*
 * Sends one drugId to getByDrugId on eh.dispensatoryService and names MedicineDetail from
 * eh.entity.base as the type to read the reply into.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import eh.entity.base.MedicineDetail;

import java.lang.reflect.Type;

/**
 * Loads the guidance of a drug.
 */
@JsonPropertyOrder("drugId")
public class DispensatoryService_GetByDrugId implements BaseRequest {

    /**
     * Boxed, so it may be null when unset.
     */
    public Integer drugId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.dispensatoryService";
    }

    @Override
    public String getMethod() {
        return "getByDrugId";
    }

    @Override
    public Type getResponseClass() {
        return MedicineDetail.class;
    }
}
