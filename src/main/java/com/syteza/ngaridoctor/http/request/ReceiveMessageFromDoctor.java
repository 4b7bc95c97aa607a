/*
 * Request for consult.consultMessageService.receiveMessageFromDoctor. uuid, inquireId, bussType,
 * msg and msgType are serialized in that order, with no declared answer type.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Stores a message that the doctor sent in a consult's chat.
 */
@JsonPropertyOrder({"uuid", "inquireId", "bussType", "msg", "msgType"})
public class ReceiveMessageFromDoctor implements BaseRequest {

    public String uuid;
    public int inquireId;
    // A String here, while other requests carry bussType as an int.
    public String bussType;
    public String msg;
    // An int, 0 until set; the code gives no meaning to its values.
    public int msgType;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "consult.consultMessageService";
    }

    @Override
    public String getMethod() {
        return "receiveMessageFromDoctor";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
