/*
 * Holds a Recipe with its Recipedetail list and posts the pair, recipe first, when execute runs;
 * SignRecipeRequest takes the same inputs and differs only in the service method it names.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import eh.entity.cdr.Recipe;
import eh.entity.cdr.Recipedetail;

import java.util.List;

/**
 * Signs a prescription after the doctor confirmed the review's warnings.
 * Posts eh.recipeService.doSignRecipeConfirm.
 */
public class SignConfirmRequest extends RpcAction {

    private Recipe recipe;
    /**
     * Stored without copying, so edits to the list before execute are sent.
     */
    private List<Recipedetail> details;

    public SignConfirmRequest(Activity activity, Recipe recipe, List<Recipedetail> details) {
        super(activity);
        this.recipe = recipe;
        this.details = details;
    }

    @Override
    public void execute() {
        post("eh.recipeService", "doSignRecipeConfirm", recipe, details);
    }
}
