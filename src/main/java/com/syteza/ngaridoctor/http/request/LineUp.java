/*
 * Request for mc.cloudClinicQueueService.lineUp. All details of the queue entry travel inside the
 * one CloudLineUpRequestObj field, and no answer type is named.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.model.CloudLineUpRequestObj;

import java.lang.reflect.Type;

/**
 * Puts a remote clinic into the target doctor's queue.
 */
@JsonPropertyOrder("obj")
public class LineUp implements BaseRequest {

    /**
     * The whole argument object, serialized under the key obj; null if the caller never sets it.
     */
    public CloudLineUpRequestObj obj;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.cloudClinicQueueService";
    }

    @Override
    public String getMethod() {
        return "lineUp";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
