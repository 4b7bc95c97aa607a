/*
 * Describes a call to consult.consultMessageService's addmessageForPhoneConsult, serializing id
 * then content in that fixed order; no response type is declared.
 */
package com.syteza.ngaridoctor.inquire.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.request.BaseRequest;

import java.lang.reflect.Type;

/**
 * 医生给电话咨询单留言；应答 true 表示已保存
 */
@JsonPropertyOrder({"id", "content"})
public class ConsultMessageService_addmessageForPhoneConsultResquest implements BaseRequest {
    // Id of the phone consult the message is attached to; 0 unless set.
    public int id;
    public String content;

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
        return "addmessageForPhoneConsult";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
