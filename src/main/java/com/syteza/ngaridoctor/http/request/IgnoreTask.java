/*
 * Request for eh.pendingTaskService.ignoreTask. The doctor, the business id and its type are
 * serialized in that order, and no answer type is named.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Removes one business from the doctor's pending tasks.
 */
@JsonPropertyOrder({"doctorId", "bussId", "bussType"})
public class IgnoreTask implements BaseRequest {

    public String doctorId;
    // Boxed, so it may go out as null; bussType beside it is an int that stays 0 until set.
    public Integer bussId;
    public int bussType;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.pendingTaskService";
    }

    @Override
    public String getMethod() {
        return "ignoreTask";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
