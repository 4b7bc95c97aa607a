/*
 * Carries a doctor's cancel of an online consult to the consult service's doctorCancelConsult
 * method. The three public fields form the body in the order fixed by JsonPropertyOrder, and the
 * reply is read as a Boolean.
 */
package com.syteza.ngaridoctor.recipe.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.request.BaseRequest;

import java.lang.reflect.Type;

/**
 * The doctor sends an online revisit consult back with a cause; flag 1 refunds the patient.
 */
@JsonPropertyOrder({"inquireId", "cause", "flag"})
public class RecipeOnLineConsultService_DoctorCancelConsult implements BaseRequest {
    public int inquireId;
    public String cause;
    // The class does not check this field, so any value is sent as it is.
    public int flag;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.recipeOnLineConsultService";
    }

    @Override
    public String getMethod() {
        return "doctorCancelConsult";
    }

    @Override
    public Type getResponseClass() {
        return Boolean.class;
    }
}
