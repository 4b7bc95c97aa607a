/*
 * Has the same fields and argument order as the appointment cancel, but calls
 * cancelCloudAppointSource on mc.cloudAppointSourceService. Changing the JsonPropertyOrder list
 * moves the arguments, and with no response type the reply stays raw text.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Cancels a remote clinic source of the doctor with a reason.
 */
@JsonPropertyOrder({"doctorId", "cancelReason", "appointSourceId", "doctorName"})
public class CancelRemoteAppointRequest implements BaseRequest {

    public String doctorId;
    public String cancelReason;
    public int appointSourceId;
    public String doctorName;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.cloudAppointSourceService";
    }

    @Override
    public String getMethod() {
        return "cancelCloudAppointSource";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
