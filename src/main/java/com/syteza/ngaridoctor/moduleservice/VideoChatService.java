package com.syteza.ngaridoctor.moduleservice;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Router-exposed provider of the video module: opens an incoming video call.
 */
public interface VideoChatService extends IProvider {
    void startActivity(Context context, String callName, String videoCallId, String password, Integer busId);
}
