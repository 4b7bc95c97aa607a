/*
 * Carries the filter and paging values of a getCommonRecipe call on eh.commonRecipeService,
 * written in the annotated order, and names AddcommonRecipeResponse as the type of the reply.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.AddcommonRecipeResponse;

import java.lang.reflect.Type;

/**
 * Loads one page of the doctor's common prescriptions in an organ; a null recipeType lists every type.
 */
@JsonPropertyOrder({"doctorId", "recipeType", "start", "limit", "organId"})
public class CommonRecipeService_getcommonRecipe implements BaseRequest {

    public int doctorId;
    // The only boxed field, so it alone can stay null; the int fields around it default to 0.
    public Integer recipeType;
    // start and limit are plain ints, so a request that never sets them sends 0 for both.
    public int start;
    public int limit;
    public int organId;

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
        return "getCommonRecipe";
    }

    @Override
    public Type getResponseClass() {
        return AddcommonRecipeResponse.class;
    }
}
