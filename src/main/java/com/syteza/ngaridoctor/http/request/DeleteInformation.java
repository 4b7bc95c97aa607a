/*
 * Names an article by integer id and a doctor by string id for the deleteInformation method of
 * micro.infomationService; getResponseClass returns null.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"doctorId", "articleId"})
public class DeleteInformation implements BaseRequest {
    public String doctorId;
    // A primitive int, so an unset article id goes out as 0.
    public int articleId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "micro.infomationService";
    }

    @Override
    public String getMethod() {
        return "deleteInformation";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
