/*
 * Keeps the prescription id from construction and passes it alone to post; each execute call posts
 * again.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Cancels a signed prescription.
 * Posts eh.recipeService.cancelRecipe.
 */
public class CancelRecipeRequest extends RpcAction {

    private int recipeId;

    public CancelRecipeRequest(Activity activity, int recipeId) {
        super(activity);
        this.recipeId = recipeId;
    }

    @Override
    public void execute() {
        post("eh.recipeService", "cancelRecipe", recipeId);
    }
}
