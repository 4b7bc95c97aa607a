package com.syteza.ngaridoctor.recipe.data;

import android.app.Activity;

import com.syteza.ngaridoctor.http.model.RecipeDetailModel;

/**
 * The drugs of a hospital (HIS) recipe, shown like those of a written one.
 */
public class RecipeDetailAdapter extends MedicineListAdapter {

    public RecipeDetailAdapter(Activity activity, RecipeDetailModel model, boolean showPrice, boolean showChecked) {
        super(activity, model, showPrice, showChecked);
    }
}
