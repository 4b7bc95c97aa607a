/*
 * Stores the prescription id and passes it alone to post on each execute call, so calling execute
 * twice posts the same deletion twice.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Deletes an unsigned prescription.
 * Posts eh.recipeService.deleteRecipe.
 */
public class DeleteRecipeRequest extends RpcAction {

    private int recipeId;

    public DeleteRecipeRequest(Activity activity, int recipeId) {
        super(activity);
        this.recipeId = recipeId;
    }

    @Override
    public void execute() {
        post("eh.recipeService", "deleteRecipe", recipeId);
    }
}
