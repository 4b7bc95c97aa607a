/*
 * Request descriptor for the eh.callback service's callBackPatient method; JsonPropertyOrder fixes
 * the serialized order as doctorId, mpiIid, type, busId.
 */
package com.syteza.ngaridoctor.inquire.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.request.BaseRequest;

import java.lang.reflect.Type;

/**
 * 回拨：平台先后接通医生和患者（type 3 为咨询，busId 为咨询单）
 */
@JsonPropertyOrder({"doctorId", "mpiIid", "type", "busId"})
public class Callback_callBackPatientRequest implements BaseRequest {
    // A boxed Integer, so it can be null, while type and busId are primitives that default to 0.
    public Integer doctorId;
    public String mpiIid;
    public int type;
    public int busId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.callback";
    }

    @Override
    public String getMethod() {
        return "callBackPatient";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
