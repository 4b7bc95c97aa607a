/*
 * Router-exposed contract that opens the add-recipe screen for a patient and reports failure text
 * to callback.
 */
package com.syteza.ngaridoctor.recipe.moduleservice;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

import eh.entity.mpi.Patient;

import org.reactivestreams.Subscriber;

public interface AddRecipeForThird extends IProvider {
    public void startActivity(Activity activity, Patient patient, boolean isSign, boolean isEdit, Subscriber<String> callback);
}
