/*
 * Sends one doctor id to the auditPrescriptionOrNot method of basic.doctorService. An unset id
 * goes out as 0, and getResponseClass returns null.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

public class DoctorService_auditPrescriptionOrNotrRequest implements BaseRequest {
    public int doctorid;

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
        return "auditPrescriptionOrNot";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
