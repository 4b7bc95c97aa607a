/*
 * Router-registered service that delegates each call to the RecipeStarter singleton. The three
 * goToRecipe overloads map to startAddRecipe, startAddRecipeWithTag and startAddRecipeWithExtras,
 * according to how many extra arguments they carry. checkPatientID maps to
 * checkPatientInfoComplete. init does nothing.
 */
package com.syteza.ngaridoctor.recipe.moduleservice;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syteza.ngaridoctor.http.response.GetConsultDetailByIdResponse;
import com.syteza.ngaridoctor.moduleservice.BaseRecipeService;
import com.syteza.ngaridoctor.recipe.common.RecipeStarter;

import eh.entity.mpi.Patient;

@Route(path = "/recipe/BaseRecipeServiceImpl")
public class BaseRecipeServiceImpl implements BaseRecipeService {
    @Override
    public void init(Context context) {

    }

    @Override
    public void goToRecipe(Activity activity, GetConsultDetailByIdResponse getConsultDetail, int currTitleTable, boolean isScan) {

        // Base overload: consult detail, current title tab and scan flag only.
        RecipeStarter.getInstance().startAddRecipe(activity, getConsultDetail, currTitleTable, isScan);
    }

    @Override
    public void checkPatientID(Activity activity, int currTitleTable, Patient patient) {
        RecipeStarter.getInstance().checkPatientInfoComplete(activity, currTitleTable, patient);
    }

    @Override
    public void goToRecipe(Activity activity, GetConsultDetailByIdResponse getConsultDetail, int currTitleTable, boolean isScan, String to_medical_id) {

        // Adds the medical id, routed to the tagged variant.
        RecipeStarter.getInstance().startAddRecipeWithTag(activity, getConsultDetail, currTitleTable, isScan, to_medical_id);
    }

    @Override
    public void goToRecipe(Activity activity, GetConsultDetailByIdResponse getConsultDetail, int currTitleTable, boolean isScan, String to_medical_id, int medicalClassId, int hospitalId) {

        // Adds the medical id, medical class id and hospital id, routed to the extras variant.
        RecipeStarter.getInstance().startAddRecipeWithExtras(activity, getConsultDetail, currTitleTable, isScan, to_medical_id, medicalClassId, hospitalId);
    }
}
