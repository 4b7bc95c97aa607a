/*
 * Router-registered service in which every overload forwards its arguments, in the same order, to
 * the matching AddRecipeActivity.openAddRecipe overload. No extra logic sits between caller and
 * activity; init does nothing.
 */
package com.syteza.ngaridoctor.recipe.moduleservice;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syteza.ngaridoctor.http.model.RecipeDetailModel;
import com.syteza.ngaridoctor.moduleservice.AddRecipeService;
import com.syteza.ngaridoctor.recipe.AddRecipeActivity;

import eh.entity.mpi.Patient;

@Route(path = "/recipe/addrecipeservice")
public class AddRecipeServiceImpl implements AddRecipeService {
    @Override
    public void startActivity(Activity activity, boolean hasChecked) {
        AddRecipeActivity.openAddRecipe(activity, hasChecked);
    }

    @Override
    public void startActivity(Activity activity, Patient patient, boolean isAdd, boolean isPast) {
        AddRecipeActivity.openAddRecipe(activity, patient, isAdd, isPast);
    }

    @Override
    public void startActivity(Activity activity, RecipeDetailModel model, boolean isAdd) {
        AddRecipeActivity.openAddRecipe(activity, model, isAdd);
    }

    /**
     * Carries the medical id plus the medical class and hospital id.
     */
    @Override
    public void startActivity(Activity activity, Patient patient, boolean isAdd, boolean isPast, String toMedicalId, int medicalClass, int hospitalId) {
        AddRecipeActivity.openAddRecipe(activity, patient, isAdd, isPast, toMedicalId, medicalClass, hospitalId);
    }

    /**
     * Same as the overload above, without medical class and hospital id.
     */
    @Override
    public void startActivity(Activity activity, Patient patient, boolean is_add, boolean is_past, String to_medical_id) {
        AddRecipeActivity.openAddRecipe(activity, patient, is_add, is_past, to_medical_id);
    }

    @Override
    public void init(Context context) {

    }
}
