/*
 * ARouter provider contract: a caller passes the current Activity, a Patient and a Subscriber of
 * String, and an implementation starts the flow from there.
 */
package com.syteza.ngaridoctor.inquire.moduleservice;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

import eh.entity.mpi.Patient;

import org.reactivestreams.Subscriber;

/**
 * 从医生处发起会诊
 */
public interface StartInquireFromDoctorService extends IProvider {
    void startActivity(Activity activity, Patient patient, Subscriber<String> callback);
}
