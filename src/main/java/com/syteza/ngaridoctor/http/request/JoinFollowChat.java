/*
 * Describes a call to joinChat on pm.followChatService. It sends a doctor, a patient mpiId, a
 * toOpen flag and a session id, and names JoinFollowChatResponse as the result type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.JoinFollowChatResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Jackson serializes the four public fields in exactly this order.
 */
@JsonPropertyOrder({"doctorId", "mpiId", "toOpen", "sessionId"})
public class JoinFollowChat implements BaseRequest {
    @Override
    public String getServiceId() {
        return "pm.followChatService";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "joinChat";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return JoinFollowChatResponse.class;
    }

    public String doctorId;
    public String mpiId;
    // This is a primitive, so a request that never sets it sends false.
    public boolean toOpen;
    public String sessionId;
}
