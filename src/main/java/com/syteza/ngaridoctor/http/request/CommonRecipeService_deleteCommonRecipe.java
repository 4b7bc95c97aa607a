/*
 * Packs one commonId into a call of deleteCommonRecipe on eh.commonRecipeService and names no
 * response type, so only the request side is described here.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Deletes one of the doctor's common prescriptions.
 */
@JsonPropertyOrder("commonId")
public class CommonRecipeService_deleteCommonRecipe implements BaseRequest {

    /**
     * Boxed, so a request built without setting it carries null rather than 0.
     */
    public Integer commonId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.commonRecipeService";
    }

    @Override
    public String getMethod() {
        return "deleteCommonRecipe";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
