/*
 * ARouter IProvider contract that opens a transfer-request screen for a patient, given a
 * caller-supplied Reactive Streams Subscriber<String>.
 */
package com.syteza.ngaridoctor.moduleservice;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

import eh.entity.mpi.Patient;

import org.reactivestreams.Subscriber;

public interface RequestTransferService extends IProvider {
    void startActivity(Activity activity, Patient patient, Subscriber<String> subObserver);
}
