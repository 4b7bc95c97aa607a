/*
 * Carries one chat message from a doctor to the doctorSendMessage method of pm.followChatService,
 * made of a uuid, a recipient name, a message type and a payload.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"doctorId", "uuid", "toChatUsername", "msgType", "json"})
public class DoctorSendMsgFollowup implements BaseRequest {
    public int doctorId;
    public String uuid;
    public String toChatUsername;
    public String msgType;
    // Held as a String, so Jackson writes it as one quoted string, not as nested JSON.
    public String json;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "pm.followChatService";
    }

    @Override
    public String getMethod() {
        return "doctorSendMessage";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
