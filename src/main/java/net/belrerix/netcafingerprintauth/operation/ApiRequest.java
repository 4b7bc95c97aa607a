/*
 * Base for the JSON POST calls to the cloud key server. Subclasses supply buildBody and buildUrl.
 * The caller sets context, serverUrl, callback and, as needed, keyInfo and clientInfo, then calls
 * send. send checks connectivity and builds the body on the calling thread. It then posts and
 * parses on a shared pool thread, so callback.onResult usually runs off the main thread. Every
 * outcome, including the early no-network case, is reported solely through callback.onResult.
 */
package net.belrerix.netcafingerprintauth.operation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.belrerix.netcafingerprintauth.bean.ApiResponse;
import net.belrerix.netcafingerprintauth.bean.SessionInfo2;
import net.belrerix.netcafingerprintauth.bean.operation.EnvelopeRequest;
import net.belrerix.netcafingerprintauth.network.HttpClientFactory;
import net.belrerix.netcafingerprintauth.support.NetworkUtil;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

import okhttp3.Response;

public abstract class ApiRequest {

    protected ResultCallback callback;

    protected EnvelopeRequest keyInfo;

    protected SessionInfo2 clientInfo;

    protected String serverUrl;

    protected Context context;

    /**
     * Shared by all requests; a cached pool reuses idle threads and adds new ones as concurrent
     * sends need them.
     */
    protected static ExecutorService executor = Executors.newCachedThreadPool();

    abstract String buildBody();

    abstract String buildUrl();

    public final void setContext(Context context) {
        this.context = context;
    }

    public final void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public final void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public final void setKeyInfo(EnvelopeRequest keyInfo) {
        this.keyInfo = keyInfo;
    }

    public final void setClientInfo(SessionInfo2 clientInfo) {
        this.clientInfo = clientInfo;
    }

    public final void send() {
        final HttpClientFactory factory = new HttpClientFactory();

        // With no network, the callback fires synchronously on the caller's thread and nothing is
        // queued.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            callback.onResult(false, null, ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_NETWORK_NO_RESPONSE));
            return;
        }

        // The body is built before the hand-off, while buildUrl runs later on the worker thread.
        final String body = buildBody();

        executor.execute(new Runnable() {

            @Override
            public final void run() {
                Response response = null;
                try {
                    Log.e("abc","Json Data Begin send");
                    String url = buildUrl();
                    response = factory.postJson(url, body);
                    ApiResponse res = ApiResponse.parse(response.body().string());
                    Log.e("abc","Response data:" + res.result.resultMessage);
                    Log.e("abc","Response from:" + url);
                    // a server code of 0 means success
                    if (res.result.resultCode == 0) {
                        if (res.token != null) {
                            String token = res.token.token;
                            callback.onResult(true, token, null);
                        } else {
                            // Success without a token still reports true, paired with a local
                            // illegal-response error.
                            callback.onResult(true, null, ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_CODE_ILLEGAL_RESPONSE_CONTENT));
                        }
                    } else {
                        // Non-zero server codes and messages are copied into the error as they
                        // are.
                        ErrorMessage error = new ErrorMessage();
                        error.serverCode = res.result.resultCode;
                        error.serverMsg = res.result.resultMessage;
                        callback.onResult(false, null, error);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String msg = e.getMessage();
                    ErrorMessage error = null;
                    // A message like "Failed to connect to host" matches once lowercased and maps
                    // to the network-no-response error; any other exception gives a generic
                    // failure carrying its localized message.
                    if (!TextUtils.isEmpty(msg) && msg.toLowerCase().startsWith("failed to connect to")) {
                        error = ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_NETWORK_NO_RESPONSE);
                    } else {
                        error = new ErrorMessage();
                        error.setLocalCode(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_FAIL);
                        error.localMsg = e.getLocalizedMessage();
                    }
                    callback.onResult(false, null, error);
                } finally {
                    // Closes the response on every path, including after a parse failure.
                    if (response != null) response.close();
                }
            }

        });
    }
}
