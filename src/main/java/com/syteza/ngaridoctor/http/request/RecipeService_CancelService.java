/*
 * Request for eh.recipeService.cancelService with one boxed prescription id; the answer is read as
 * Recipe_Cancel_Response.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.Recipe_Cancel_Response;

import java.lang.reflect.Type;

/**
 * Asks what cancelling a prescription involves.
 */
@JsonPropertyOrder("recipeId")
public class RecipeService_CancelService implements BaseRequest {

    /**
     * Integer, so it may be null, unlike the int recipeId of RecipeService_ReCreatedRecipe.
     */
    public Integer recipeId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.recipeService";
    }

    @Override
    public String getMethod() {
        return "cancelService";
    }

    @Override
    public Type getResponseClass() {
        return Recipe_Cancel_Response.class;
    }
}
