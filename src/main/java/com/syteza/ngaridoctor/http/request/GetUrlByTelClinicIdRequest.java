/*
 * Request for mc.cloudAppointPayService.getUrlByTelClinicId. Its four fields are serialized in the
 * order telclinicId, payway, price, deviceId, and no answer type is named.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Loads the pay page url of a remote clinic.
 */
@JsonPropertyOrder({"telclinicId", "payway", "price", "deviceId"})
public class GetUrlByTelClinicIdRequest implements BaseRequest {

    public String telclinicId;
    public String payway;
    // A primitive double, so an unset price goes out as 0.0.
    public double price;
    public String deviceId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.cloudAppointPayService";
    }

    @Override
    public String getMethod() {
        return "getUrlByTelClinicId";
    }

    @Override
    public Type getResponseClass() {
        // Null: no response type is declared for this call.
        return null;
    }
}
