/*
 * Request for eh.recipeService.reCreatedRecipe with one int prescription id. The answer is typed
 * as a list of Recipedetail, the same type GetRecipeCheckRequest reads.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;
import eh.entity.cdr.Recipedetail;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Creates a new prescription from an old one and answers with its drugs.
 */
@JsonPropertyOrder("recipeId")
public class RecipeService_ReCreatedRecipe implements BaseRequest {

    public int recipeId;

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
        return "reCreatedRecipe";
    }

    @Override
    public Type getResponseClass() {
        // The anonymous TypeReference subclass holds the generic type, so the list elements can be
        // read as Recipedetail rather than left untyped.
        return new TypeReference<ArrayList<Recipedetail>>() {
        }.getType();
    }
}
