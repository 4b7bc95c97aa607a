/*
 * Request object for eh.recipeCheckService.getRecipeCheckDetails. The one field recipeId is the
 * argument, and the answer is typed as a list of Recipedetail.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;
import eh.entity.cdr.Recipedetail;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Loads the drugs of a prescription with their review results.
 */
@JsonPropertyOrder("recipeId")
public class GetRecipeCheckRequest implements BaseRequest {

    /**
     * The prescription whose drug review is loaded; an int, so it is never null and is 0 until
     * set.
     */
    public int recipeId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.recipeCheckService";
    }

    @Override
    public String getMethod() {
        return "getRecipeCheckDetails";
    }

    @Override
    public Type getResponseClass() {
        // The anonymous TypeReference subclass keeps the element type ArrayList<Recipedetail> at
        // runtime, which ArrayList.class alone would lose.
        return new TypeReference<ArrayList<Recipedetail>>() {
        }.getType();
    }
}
