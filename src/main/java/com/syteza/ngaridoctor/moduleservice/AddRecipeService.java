/*
 * Declares, as an ARouter IProvider, the entry points that open the recipe-creation screen from an
 * activity. Callers look up an implementation through ARouter and pick an overload by what they
 * hold: a recipe detail model, a patient with flags, or only a general flag.
 */
package com.syteza.ngaridoctor.moduleservice;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.syteza.ngaridoctor.http.model.RecipeDetailModel;

import eh.entity.mpi.Patient;

/**
 * 处方服务创建处方
 */
public interface AddRecipeService extends IProvider {

    void startActivity(Activity activity, RecipeDetailModel recipeDetailModel, boolean isScan);

    void startActivity(Activity activity, Patient patient, boolean isGeneral, boolean isEdit);

    void startActivity(Activity activity, Patient patient, boolean isGeneral, boolean isEdit, String intention,int isCommonUse, int copyHistoryRecipeId);

    void startActivity(Activity activity, Patient patient, boolean isGeneral, boolean isEdit, String intention);

    void startActivity(Activity activity, boolean isGeneral);
}
