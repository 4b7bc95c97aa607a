/*
 * Sends a doctorId and reads the reply as ConsultSet from eh.entity.bus, but the route is not
 * fixed: serviceId and method start at the default pair and the setters can replace them before
 * the request is sent.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import eh.entity.bus.ConsultSet;

import java.lang.reflect.Type;

/**
 * Loads the doctor's consult settings. The caller picks the service and method of the platform.
 */
@JsonPropertyOrder("doctorId")
public class ConsultSetService_getSimpleSetByDoctorIdRequest implements BaseRequest {

    public int doctorId;

    /**
     * Default route; getServiceId and getMethod return whatever these fields hold at the time they
     * are called.
     */
    private String serviceId = "eh.consultSetService";
    private String method = "getSimpleSetByDoctorId";

    /**
     * Stores the value with no check, null included.
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return serviceId;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Type getResponseClass() {
        return ConsultSet.class;
    }
}
