package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads the doctor's prescriptions older than lastRecipeId (0 for the newest).
 * Posts eh.recipeListService.findHistoryRecipeList.
 */
public class HistoryRecipeListAction extends RpcAction {

    private int doctorId;
    private int lastRecipeId;

    public HistoryRecipeListAction(Activity activity, int doctorId, int lastRecipeId) {
        super(activity);
        this.doctorId = doctorId;
        this.lastRecipeId = lastRecipeId;
    }

    @Override
    public void execute() {
        post("eh.recipeListService", "findHistoryRecipeList", doctorId, lastRecipeId);
    }
}
