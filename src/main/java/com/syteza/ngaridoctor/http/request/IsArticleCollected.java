/*
 * Describes a call to isOrNotCollect on micro.infomationService that asks whether an article is
 * collected for a doctor. It has no url and returns null as its response class.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Fixes the JSON order as doctorId first, then the int articleId.
 */
@JsonPropertyOrder({"doctorId", "articleId"})
public class IsArticleCollected implements BaseRequest {
    public String doctorId;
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
        return "isOrNotCollect";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return null;
    }
}
