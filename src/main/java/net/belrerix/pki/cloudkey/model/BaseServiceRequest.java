/*
 * Sends one JSON request over HTTP and keeps the raw reply: a subclass sets the URL and body,
 * calls doRequest, and then parseResponse reads the stored responseText and httpCode, so the calls
 * must come in that order. Progress callbacks become Message objects on the optional Handler.
 */
package net.belrerix.pki.cloudkey.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponse;
import net.belrerix.pki.cloudkey.utility.BundleUtil;
import net.belrerix.pki.cloudkey.utility.http.HttpJsonSend;
import net.belrerix.pki.cloudkey.utility.http.ProgressListener;

abstract class BaseServiceRequest {
    protected Handler handler;
    private HttpJsonSend httpSender;
    protected String requestUrl;
    protected String requestBody;
    protected String responseText;
    protected int httpCode;

    /*进度回调，转发到 handler*/
    private ProgressListener listener = new ProgressListener() {
        @Override
        public final void onProgress(int what, Object... params) {
            // Progress is dropped when no Handler has been set.
            if (handler == null)
                return;

            Message msg = handler.obtainMessage();
            msg.what = what;

            Bundle b = new Bundle();

            for (int i = 0; i < params.length; i++) {

                // Keys are one-based, so params (a, b) land under param1 and param2.
                BundleUtil.putValueToBundle("param" + (i + 1), params[i], b);
            }

            msg.setData(b);
            handler.sendMessage(msg);
        }
    };

    BaseServiceRequest(){
        httpSender = new HttpJsonSend();
    }
    /**
     * 在客户端应用中所使用的使用pojo的子类进行记录服务端返回结果
     */
    protected abstract CKServiceResponse parseResponse();

    final void doRequest() {
        responseText = httpSender.sendDataTo(requestUrl, requestBody);
        // Copied from the sender right after the send, so that getHttpCode can return it later.
        httpCode = httpSender.mHttpCode;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    protected final void setRequestBody(String body) {
        this.requestBody = body;
    }

    final String getResponseText() {
        return responseText;
    }

    final void setRequestUrl(String url) {
        this.requestUrl = url;
    }

    final int getHttpCode() { return httpCode;}
}
