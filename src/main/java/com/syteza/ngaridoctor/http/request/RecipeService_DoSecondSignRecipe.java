/*
 * Request for eh.recipeService.doSecondSignRecipe. The whole Recipe entity is the argument and no
 * answer type is declared.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import eh.entity.cdr.Recipe;

import java.lang.reflect.Type;

/**
 * Signs a prescription a second time with the doctor's supplementary memo.
 */
@JsonPropertyOrder("mRecipe")
public class RecipeService_DoSecondSignRecipe implements BaseRequest {

    /**
     * Serialized under the key mRecipe, as listed in the property order; null until set.
     */
    public Recipe mRecipe;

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
        return "doSecondSignRecipe";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
