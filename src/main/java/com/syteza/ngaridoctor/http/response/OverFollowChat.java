/*
 * Request that ends a follow-up chat by session id through method "endFollowChat" on
 * "pm.followChatService", the service UpdateDoctorHasRead also uses.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Jackson writes sessionId first; with a single property, the order has no other effect.
 */
@JsonPropertyOrder("sessionId")
public class OverFollowChat implements BaseRequest{

    public String sessionId;

    @Override
    public String getServiceId() {
        return "pm.followChatService";
    }

    @Override
    public String getMethod() {
        return "endFollowChat";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
