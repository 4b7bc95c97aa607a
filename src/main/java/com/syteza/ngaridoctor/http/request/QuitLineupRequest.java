/*
 * Request for mc.cloudClinicQueueService.quitLineup, the same service as LineUp, sending queueId
 * then flag, with no declared answer type.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Leaves a remote clinic queue.
 */
@JsonPropertyOrder({"queueId", "flag"})
public class QuitLineupRequest implements BaseRequest {

    // Boxed queue id, may be null; flag is an int, 0 until set.
    public Integer queueId;
    public int flag;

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
        return "quitLineup";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
