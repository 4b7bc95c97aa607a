/*
 * Sends one urtId to getByUrtId on basic.doctorService and reads the reply as Doctor from
 * eh.entity.base.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import eh.entity.base.Doctor;

import java.lang.reflect.Type;

/**
 * Loads the doctor of a user role id.
 */
@JsonPropertyOrder("urtId")
public class FindDoctorByUrtId implements BaseRequest {

    /**
     * An int, so an unset request sends 0.
     */
    public int urtId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "basic.doctorService";
    }

    @Override
    public String getMethod() {
        return "getByUrtId";
    }

    @Override
    public Type getResponseClass() {
        return Doctor.class;
    }
}
