/*
 * Starts a fingerprint authentication from a single shared manager. Either start method fills a
 * fresh AuthRequest, checks device support synchronously on the calling thread, then posts message
 * 1 (show the dialog) or message 2 (unsupported) to a main-thread handler. Message 1 shows a
 * FingerprintAuthFragment wired to the inner listener. The listener turns every dialog outcome
 * into one call on the public callback. getInstance must run before a start method so that
 * activityRef is set, and callback should be assigned before results arrive.
 */
package net.belrerix.netcafingerprintauth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.lang.ref.WeakReference;

import net.belrerix.netcafingerprintauth.bean.AuthParams;
import net.belrerix.netcafingerprintauth.bean.AuthRequest;
import net.belrerix.netcafingerprintauth.fragment.FingerprintAuthFragment;
import net.belrerix.netcafingerprintauth.support.FingerprintSupport;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

public final class FingerprintAuthManager {

    /**
     * Created lazily by getInstance and then reused, so callback and authRequest survive from one
     * activity to the next.
     */
    private static FingerprintAuthManager instance = null;
    
    /**
     * Held weakly so the static singleton does not keep a closed activity alive; getInstance
     * clears it and replaces it on every call.
     */
    public WeakReference<AppCompatActivity> activityRef;
    
    private final String appScheme = "netcack";
    FingerprintAuthFragment fragment;
    /**
     * Forwards fragment results to callback; while callback is null, results are dropped after
     * logging.
     */
    FingerprintAuthListener listener = new FingerprintAuthListener() {
        @Override
        public final void onSuccess(String message, ErrorMessage errorMessage) {
            Log.e("abc", "onFingerprintAuthSuccess");
            if (callback != null) {
                callback.onResult(true, message, errorMessage);
            }
        }

        @Override
        public final void onCheckSupportFailed(ErrorMessage errorMessage) {
            Log.e("abc", "onCheckFingerprintSupport  Msg:" + (String) null);
            if (callback != null) {
                callback.onResult(false, null, errorMessage);
            }
        }

        @Override
        public final void onAuthFailed(String message, ErrorMessage errorMessage) {
            Log.e("abc", "onFingerprintAuthFail Msg:" + message);
            if (callback != null) {
                callback.onResult(false, null, errorMessage);
            }
        }
    };
    /**
     * Bound to the main looper so the dialog is shown on the UI thread even when a start method
     * runs on another thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1: show the fingerprint dialog, 2: the device check failed
            switch (msg.what){
                case 1:
                    FragmentManager fm = activityRef.get().getSupportFragmentManager();
                    // Reads authRequest when the message is delivered, not when it was sent, so
                    // two quick starts both show the later request.
                    fragment = FingerprintAuthFragment.newInstance(authRequest);
                    fragment.callback = listener;
                    // The dialog is not shown into an activity that is finishing or already
                    // destroyed.
                    if (!activityRef.get().isDestroyed() && !activityRef.get().isFinishing()) {
                        fragment.show(fm, "FingerprintAuthFragment");
                    }
                    break;
                case 2:
                    listener.onCheckSupportFailed(ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_FINGERPRINT_NOT_SUPPORT));
                    break;

            }

        }
    };
    public AuthRequest authRequest;
    public AuthCallback callback;

    public static FingerprintAuthManager getInstance(AppCompatActivity act){
        if(instance == null){
            instance = new FingerprintAuthManager();
        }
        if(instance.activityRef != null) {
            instance.activityRef.clear();
        }
        instance.activityRef = new WeakReference<>(act);
        return instance;
    }

    private FingerprintAuthManager(){

    }

    /**
     * Builds an AUTH request with scheme "netcack1" and the caller's PIN hash and device id.
     */
    public final void startAuth(String uniqueString, String userPinHash, int signAlgo, String deviceId, String serverUrl) {

        authRequest = new AuthRequest();
        authRequest.mHost = serverUrl;
        authRequest.mNonces = uniqueString;
        authRequest.mOperateType = AuthRequest.OperateType.AUTH;
        authRequest.mScheme = appScheme + "1";
        authRequest.mSignAlgo = signAlgo;
        authRequest.deviceId = deviceId;
        authRequest.mUserPinHash = userPinHash;
        Message msg = handler.obtainMessage();
        //Step1: 检查设备是否支持指纹
        try {
            // Any exception thrown by the support check is turned into message 2, which reports
            // the fingerprint-not-supported error.
            FingerprintSupport.checkFingerprintSupported(activityRef.get()); //检查当前设备是否支持指纹
        }catch (Exception e){
            e.printStackTrace();
            msg.what = 2;
            msg.obj = e.getMessage();
            handler.sendMessage(msg);
            return;
        }
        msg.what = 1;
        handler.sendMessage(msg);
    }


    public final void startAuthFromParams(AuthParams authParams) {

        authRequest = new AuthRequest();
        authRequest.mHost = authParams.getU();
        authRequest.mNonces = authParams.getN();

        // O value 1 selects BIND and 2 selects AUTH; any other value leaves mOperateType
        // unassigned here.
        if (authParams.getO() == 1) {
            authRequest.mOperateType = AuthRequest.OperateType.BIND;
        } else if (authParams.getO() == 2) {
            authRequest.mOperateType = AuthRequest.OperateType.AUTH;
        }
        // Unlike startAuth, the scheme is plain "netcack" with no suffix.
        authRequest.mScheme = appScheme;
        authRequest.mSignAlgo = authParams.getA();
        Message msg = handler.obtainMessage();
        //Step1: 检查设备是否支持指纹
        try {
            FingerprintSupport.checkFingerprintSupported(activityRef.get()); //检查当前设备是否支持指纹
        }catch (Exception e){
            e.printStackTrace();
            msg.what = 2;
            msg.obj = e.getMessage();
            handler.sendMessage(msg);
            return;
        }
        msg.what = 1;
        handler.sendMessage(msg);
    }

}
