/*
 * ARouter provider interface, so callers can look up an implementation by route. startActivity
 * takes the calling activity, a patient and a Reactive Streams Subscriber of strings.
 */
package com.syteza.ngaridoctor.consultation.moduleservice;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

import eh.entity.mpi.Patient;

import org.reactivestreams.Subscriber;

/**
 * @description : 扩展接口
 */
public interface RequestMeetClinicFromTrdService extends IProvider {
    void startActivity(Activity context, Patient patient, Subscriber<String> action);
}
