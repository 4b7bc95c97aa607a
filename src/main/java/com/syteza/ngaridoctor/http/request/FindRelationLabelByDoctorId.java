/*
 * Sends one doctor id, as a string, to the findRelationLabelByDoctorId method of pm.relationLabel;
 * getUrl and getResponseClass both return null.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

public class FindRelationLabelByDoctorId implements BaseRequest {
    public String doctorId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "pm.relationLabel";
    }

    @Override
    public String getMethod() {
        return "findRelationLabelByDoctorId";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
