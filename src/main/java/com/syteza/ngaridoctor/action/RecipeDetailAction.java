/*
 * Posts the prescription id as the only body element each time execute() runs, and passes the raw
 * answer to successCallback.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads a prescription with its drugs.
 * Posts eh.recipeService.findRecipeAndDetailsById.
 */
public class RecipeDetailAction extends RpcAction {

    private int recipeId;

    public RecipeDetailAction(Activity activity, int recipeId) {
        super(activity);
        this.recipeId = recipeId;
    }

    @Override
    public void execute() {
        post("eh.recipeService", "findRecipeAndDetailsById", recipeId);
    }
}
