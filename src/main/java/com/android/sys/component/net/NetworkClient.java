/*
 * Passes a request and its success and failure callbacks unchanged to RequestHelper.request. The
 * two listener interfaces only rename RequestHelper's callback types, with success results typed
 * as Serializable.
 */
package com.android.sys.component.net;

import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.http.request.BaseRequest;

import java.io.Serializable;

/**
 * Sends a request the way RequestHelper does.
 */
public class NetworkClient {

    public interface OnSuccessListener extends RequestHelper.ObjectSuccessCallback<Serializable> {
    }

    public interface OnFailListener extends RequestHelper.ObjectFailCallback {
    }

    public static void send(BaseRequest request, OnSuccessListener success, OnFailListener fail) {
        RequestHelper.request(request, success, fail);
    }
}
