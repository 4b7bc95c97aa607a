/*
 * ARouter IProvider contract for routing to recipe screens from a consultation detail response,
 * plus a patient ID-card check that runs before that navigation.
 */
package com.syteza.ngaridoctor.moduleservice;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.syteza.ngaridoctor.http.response.GetConsultDetailByIdResponse;

import eh.entity.mpi.Patient;

public interface BaseRecipeService extends IProvider {

    void goToRecipe(Activity activity, GetConsultDetailByIdResponse consultDetailByIdResponse, int type, boolean isConsult);

    void goToRecipe(Activity activity, GetConsultDetailByIdResponse consultDetailByIdResponse, int type, boolean isConsult, String intention);
    /**
     * This is the longest goToRecipe overload. It takes the intention argument plus isCommonUse
     * and copyHistoryRecipeId.
     */
    void goToRecipe(Activity activity, GetConsultDetailByIdResponse consultDetailByIdResponse, int type, boolean isConsult, String intention,int isCommonUse ,int copyHistoryRecipeId);
    /**
     * 跳转处方页面前的身份证的检验
     */
    void checkPatientID(Activity activity, int flag, Patient patient);

}
