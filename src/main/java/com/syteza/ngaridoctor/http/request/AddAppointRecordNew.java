/*
 * Carries a list of AppointRecord entries to the addAppointRecord method of
 * appoint.requestAppointRecordService; because it is an ArrayList subclass, Jackson writes it as a
 * JSON array of its elements.
 */
package com.syteza.ngaridoctor.http.request;

import eh.entity.bus.AppointRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AddAppointRecordNew extends ArrayList<AppointRecord> implements BaseRequest {

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "appoint.requestAppointRecordService";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getMethod() {
        return "addAppointRecord";
    }
}
