package com.syteza.ngaridoctor.moduleservice;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

import eh.entity.mpi.Patient;

import org.b.b;

/**
 * Router-exposed provider. The caller supplies the String observer along with the activity and
 * patient.
 */
public interface RequestAppointService extends IProvider {
    void startActivity(Activity activity, Patient patient, b<String> subObserver);
}
