package com.syteza.ngaridoctor.moduleservice;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import eh.entity.base.Doctor;

/**
 * Router-exposed provider of the settings module: opens a doctor's business settings, or one of
 * the service settings (text, phone, recipe, profession consult) of a consult set.
 */
public interface BussSettingService extends IProvider {
    void startActivity(Context context, Doctor doctor, int flags);

    void startActivity(Context context, int docId);

    void jumpToText(Context context, int consultSetId);

    void jumpToProfession(Context context, int consultSetId);

    void jumpToPhone(Context context, int consultSetId);

    void jumpToRecipe(Context context, int consultSetId);
}
