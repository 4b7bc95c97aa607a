/*
 * Describes a consultFallBackReason call to the online consult service that takes no parameters
 * and whose reply is read as a list of cause strings.
 */
package com.syteza.ngaridoctor.recipe.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.recipe.response.RecipeOnLineConsultServiceResponse;

import java.lang.reflect.Type;

/**
 * Loads the preset causes for sending a consult back. Takes no arguments.
 */
public class RecipeOnLineConsultService_ConsultFallBackReason implements BaseRequest {

    @Override
    public String getUrl() {
        // Null URL: the service id and method below are the only address this request supplies.
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.recipeOnLineConsultService";
    }

    @Override
    public String getMethod() {
        return "consultFallBackReason";
    }

    @Override
    public Type getResponseClass() {
        // The reply type is an ArrayList of String, so each element is one preset cause.
        return RecipeOnLineConsultServiceResponse.class;
    }
}
