/*
 * Request for eh.pendingTaskService.getTaskCount, the same service as IgnoreTask. The one argument
 * is the doctor id and no answer type is declared.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Loads the number of the doctor's pending tasks.
 */
@JsonPropertyOrder("doctorId")
public class MainGetTaskCount implements BaseRequest {

    /**
     * A String, null until set.
     */
    public String doctorId;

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
        return "getTaskCount";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
