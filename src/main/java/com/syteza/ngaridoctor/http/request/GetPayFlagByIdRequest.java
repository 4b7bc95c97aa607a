/*
 * Calls the cloud appoint record service's getPayFlagById method with an appointId.
 * getResponseClass returns null, so no reply type is supplied for decoding.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

public class GetPayFlagByIdRequest implements BaseRequest {

    public int appointId;

    @Override
    public String getServiceId() {
        return "mc.cloudAppointRecordService";
    }

    @Override
    public String getMethod() {
        return "getPayFlagById";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
