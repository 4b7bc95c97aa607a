/*
 * Holds a Recipe with its Recipedetail list and posts them, recipe first, when execute runs;
 * SignConfirmRequest takes the same inputs for the confirmed signing.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import eh.entity.cdr.Recipe;
import eh.entity.cdr.Recipedetail;

import java.util.List;

/**
 * Signs a prescription with its drugs.
 * Posts eh.recipeService.doSignRecipe.
 */
public class SignRecipeRequest extends RpcAction {

    private Recipe recipe;
    /**
     * Stored without copying, so later edits before execute are included.
     */
    private List<Recipedetail> details;

    public SignRecipeRequest(Activity activity, Recipe recipe, List<Recipedetail> details) {
        super(activity);
        this.recipe = recipe;
        this.details = details;
    }

    @Override
    public void execute() {
        post("eh.recipeService", "doSignRecipe", recipe, details);
    }
}
