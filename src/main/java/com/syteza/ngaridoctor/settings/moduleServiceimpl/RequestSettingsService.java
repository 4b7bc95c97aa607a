/*
 * Provider contract, looked up through ARouter, whose single method changes the GpConsult setting
 * from a checked flag and reports a String to a Subscriber.
 */
package com.syteza.ngaridoctor.settings.moduleServiceimpl;

import com.alibaba.android.arouter.facade.template.IProvider;

import org.reactivestreams.Subscriber;

public interface RequestSettingsService extends IProvider {
    public void changeGpConsultSetting(boolean checked, Subscriber<String> callback);
}
