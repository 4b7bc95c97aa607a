/*
 * Adapts HttpRequestManager to DataListView's HttpClient interface. Parsed JSON content goes to
 * the listener's onSuccess, and failures go first to the listener's onFail with the request id.
 */
package com.tortalix.common.doctor.widget;

import android.content.Context;

import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.common.widget.DataListView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorHttpClient implements DataListView.HttpClient {
    @Override
    public void get(Context context, final int requestId, Map<String, String> params, String url, final DataListView.HttpClient.Listener listener) {
        HttpRequestManager.get(context, url, new DResponseHandler() {
            @Override
            protected void onSuccessContentParse(JSONObject contentObject) throws JSONException {
                if (listener != null) {
                    listener.onSuccess(contentObject);
                }
            }

            @Override
            public void onFailAsReason(int errorCode, String errorMsg) {
                if (listener != null) {
                    // The listener decides whether the base handler's default failure handling
                    // runs: it runs only when onFail returns true, and never when the listener is
                    // null.
                    if (listener.onFail(requestId, errorCode, errorMsg)) {
                        super.onFailAsReason(errorCode, errorMsg);
                    }
                }
            }
        });

    }
}
