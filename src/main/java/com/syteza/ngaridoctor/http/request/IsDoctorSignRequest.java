/*
 * Describes a call to isDoctorSign on basic.doctorService for a single doctor id. The result type
 * is IsDoctorSignResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.IsDoctorSignResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

@JsonPropertyOrder({"docId"})
public class IsDoctorSignRequest implements BaseRequest {
    @Override
    public String getServiceId() {
        return "basic.doctorService";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "isDoctorSign";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return IsDoctorSignResponse.class;
    }

    // The id is an int, so an unset request sends 0 rather than null.
    public int docId;
}
