/*
 * Holds a Recipe and its Recipedetail list and posts them, recipe first, when execute runs; it
 * takes the same inputs as the two signing requests but names updateRecipeAndDetail.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import eh.entity.cdr.Recipe;
import eh.entity.cdr.Recipedetail;

import java.util.List;

/**
 * Saves the changes to a prescription and its drugs.
 * Posts eh.recipeService.updateRecipeAndDetail.
 */
public class UpdateRecipeRequest extends RpcAction {

    private Recipe recipe;
    private List<Recipedetail> details;

    public UpdateRecipeRequest(Activity activity, Recipe recipe, List<Recipedetail> details) {
        super(activity);
        this.recipe = recipe;
        this.details = details;
    }

    @Override
    public void execute() {
        post("eh.recipeService", "updateRecipeAndDetail", recipe, details);
    }
}
