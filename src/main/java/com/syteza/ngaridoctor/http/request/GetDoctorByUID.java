/*
 * Looks up a Doctor through the doctor service's getByUID method, sending the value held in
 * doctorId; getUrl returns null.
 */
package com.syteza.ngaridoctor.http.request;

import eh.entity.base.Doctor;

import java.lang.reflect.Type;

public class GetDoctorByUID implements BaseRequest {

    public String doctorId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Type getResponseClass() {
        return Doctor.class;
    }

    @Override
    public String getMethod() {
        return "getByUID";
    }

    @Override
    public String getServiceId() {
        return "basic.doctorService";
    }
}
