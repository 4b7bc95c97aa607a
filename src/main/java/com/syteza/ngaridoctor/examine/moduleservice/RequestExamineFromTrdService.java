/*
 * Routing-provided entry point: an implementation opens its screen for the given patient from the
 * given activity and reports strings to the subscriber.
 */
package com.syteza.ngaridoctor.examine.moduleservice;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

import eh.entity.mpi.Patient;

import org.reactivestreams.Subscriber;

public interface RequestExamineFromTrdService extends IProvider {
    public void startActivity(Activity activity, Patient patient, Subscriber<String> cc);
}
