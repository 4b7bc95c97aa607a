/*
 * Describes consult.consultService's refuseConsult call. JsonPropertyOrder sends consultId, reason
 * and doctorId in that order, and no response type is declared. JujueActivity fills all three
 * fields.
 */
package com.syteza.ngaridoctor.inquire.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.request.BaseRequest;

import java.lang.reflect.Type;

/**
 * 医生拒绝咨询（附拒绝理由）
 */
@JsonPropertyOrder({"consultId", "reason", "doctorId"})
public class ConsultService_refuseConsultRequest implements BaseRequest {
    public int consultId;
    public String reason;
    public int doctorId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "consult.consultService";
    }

    @Override
    public String getMethod() {
        return "refuseConsult";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
