/*
 * Bottom-anchored dialog that runs one fingerprint bind or login for an AuthRequest and reports
 * the outcome to a FingerprintAuthListener. newInstance stores the request in the arguments.
 * onCreateView reads it back and posts StartAuthRunnable, whose message 4 makes the main-thread
 * handler call startAuthentication. That method builds the ApiRequest matching the scheme and
 * operation, hands it to a new FingerprintAuthenticator and starts it. Progress arrives through
 * onSuccess and onFailure, which switch between the fingerprint and loading panels. The final
 * result comes through onResult as message 5 or 6, which calls the listener and then dismisses and
 * removes the dialog.
 */
package net.belrerix.netcafingerprintauth.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;

import net.belrerix.netcafingerprintauth.fingerprint.FingerprintAuthenticator;
import net.belrerix.netcafingerprintauth.operation.ApiRequest;
import net.belrerix.netcafingerprintauth.operation.FingerprintBindRequest;
import net.belrerix.netcafingerprintauth.operation.FingerprintLoginRequest;
import net.belrerix.netcafingerprintauth.operation.PublicKeyLoginRequest;
import net.belrerix.netcafingerprintauth.operation.PublicKeyRegisterRequest;
import net.belrerix.netcafingerprintauth.operation.RequestObserver;
import net.belrerix.netcafingerprintauth.operation.ResultCallback;
import net.belrerix.netcafingerprintauth.FingerprintAuthListener;
import net.belrerix.netcafingerprintauth.bean.AuthRequest;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

public final class FingerprintAuthFragment extends DialogFragment implements ResultCallback {

    /**
     * Assigned only by startAuthentication, and only on API 23 or later; the cancel view and
     * onCancel both call its onStart.
     */
    RequestObserver authenticator;

    /**
     * Receives the final outcome from handler messages 5 and 6; when it is null the outcome is
     * dropped but the dialog still closes.
     */
    public FingerprintAuthListener callback;
    private Context appContext;

    private AuthRequest authRequest;

    private View rootView;
    private LinearLayout fingerprintLayout;
    private TextView operaTipsView;
    private TextView cancelView;
    private RelativeLayout loadingLayout;
    private TextView loadingTipsView;

    /**
     * Bound to the main looper so onResult and StartAuthRunnable can reach the UI from any thread.
     * Codes 3 and 4 start authentication, 5 reports success and 6 reports failure.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 3:
                    startAuthentication(FingerprintAuthFragment.this);
                    break;
                case 4:
                    startAuthentication(FingerprintAuthFragment.this);
                    break;
                // onResult always attaches a ResultHolder; the empty holder is only a default that
                // would pass null data and error to the listener.
                case 5:
                {
                    ResultHolder result = new ResultHolder();
                    if(msg.obj != null){
                        result = (ResultHolder)msg.obj;
                    }
                    if(callback != null){
                        callback.onSuccess(result.data, result.error);
                    }
                    // The dialog is dismissed and removed only while it is still showing, so a
                    // later result still reaches the listener but leaves the fragment alone.
                    if(getDialog()!= null && getDialog().isShowing()) {
                        getDialog().dismiss();
                        // commitAllowingStateLoss lets the removal go through even after the
                        // activity saved its state, where a plain commit would throw
                        // IllegalStateException.
                        getActivity().getSupportFragmentManager().beginTransaction().remove(FingerprintAuthFragment.this).commitAllowingStateLoss();
                        Log.e("abc","Remove Fragment");
                    }
                    break;
                }
                case 6:
                {
                    ResultHolder result = new ResultHolder();
                    if(msg.obj != null) {
                        result = (ResultHolder) msg.obj;
                    }
                    // A user-cancel error closes the dialog silently, with no listener call and no
                    // fragment removal.
                    if(result.error.localCode == BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL){
                        getDialog().dismiss();
                        return;
                    }

                    if(callback != null) {
                        callback.onAuthFailed(result.data, result.error);
                    }
                    if(getDialog()!= null && getDialog().isShowing()) {
                        getDialog().dismiss();
                        getActivity().getSupportFragmentManager().beginTransaction().remove(FingerprintAuthFragment.this).commitAllowingStateLoss();
                        Log.e("abc","Remove Fragment");
                    }
                    break;
                }
            }
        }
    };

    /**
     * Stores the request under AUTH_REQ. onCreateView casts it back to AuthRequest, so any other
     * Serializable type fails there with ClassCastException.
     */
    public static FingerprintAuthFragment newInstance(Serializable request){
        FingerprintAuthFragment fragment = new FingerprintAuthFragment();
        Bundle p = new Bundle();
        p.putSerializable("AUTH_REQ",request);
        fragment.setArguments(p);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fingerprint_auth,container,false);
        appContext = getContext();
        fingerprintLayout = (LinearLayout)rootView.findViewById(R.id.ll_auth_fingerprint);
        loadingLayout = (RelativeLayout)rootView.findViewById(R.id.rl_auth_loading);
        loadingTipsView = (TextView)rootView.findViewById(R.id.tv_auth_loading_tips);
        operaTipsView = (TextView)rootView.findViewById(R.id.tv_auth_opera_tips);
        cancelView = (TextView)rootView.findViewById(R.id.tv_auth_opera_cancle);
        cancelView.setOnClickListener(new CancelClickListener(this));

        Bundle arg = getArguments();
        authRequest = (AuthRequest) arg.getSerializable("AUTH_REQ");

        // Authentication starts only after view creation returns: the posted runnable later queues
        // message 4 on the main looper.
        handler.post(new StartAuthRunnable(this));
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //No Call super.
    }

    @Override
    public void onStart() {
        super.onStart();
        // Touches outside the dialog do not dismiss it; back-key cancellation still reaches
        // onCancel.
        getDialog().setCanceledOnTouchOutside(false);

        //调整Fragment的显示位置
        Window window = getDialog().getWindow();
        // ColorDrawable(0) is fully transparent and replaces the default dialog window background.
        window.setBackgroundDrawable(new ColorDrawable(0));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams wl = window.getAttributes();
        // 80 is Gravity.BOTTOM, so the full-width, content-high window sits at the bottom of the
        // screen.
        wl.gravity = 80;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.horizontalMargin = 10.0f;
        window.setAttributes(wl);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Cancelling the dialog, for example with the back key, notifies the authenticator through
     * onStart, just as the cancel view does.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        authenticator.onStart();
    }

    /**
     * Progress callback from the authenticator. True shows the fingerprint panel with msg as its
     * tip. False switches to the loading panel and ignores msg.
     */
    @Override
    public void onSuccess(boolean isSuccess, String msg) {
        if(isSuccess) {
            if (fingerprintLayout.getVisibility() == LinearLayout.GONE) {
                fingerprintLayout.setVisibility(LinearLayout.VISIBLE);
                loadingLayout.setVisibility(RelativeLayout.GONE);
            }
            operaTipsView.setText(msg);
        }else{
            if (fingerprintLayout.getVisibility() == LinearLayout.VISIBLE) {
                fingerprintLayout.setVisibility(LinearLayout.GONE);
                loadingLayout.setVisibility(RelativeLayout.VISIBLE);
            }
        }
    }

    /**
     * Shows the loading panel with msg as its tip text; isSuccess is not read.
     */
    @Override
    public void onFailure(boolean isSuccess, String msg) {
        if (loadingLayout.getVisibility() == RelativeLayout.GONE){
            loadingLayout.setVisibility(RelativeLayout.VISIBLE);
            fingerprintLayout.setVisibility(LinearLayout.GONE);
        }
        loadingTipsView.setText(msg);
    }

    /**
     * May run off the main thread. It only packs data and error into a ResultHolder and sends
     * message 5 on success or 6 on failure, so listener calls and dismissal happen on the main
     * looper.
     */
    @Override
    public void onResult(boolean isSuccess, String data, ErrorMessage em) {
        Message msg = handler.obtainMessage();
        msg.what = isSuccess ? 5 : 6;
        ResultHolder result = new ResultHolder();
        result.data = data;
        result.error = em;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * Chooses the ApiRequest from the scheme and operation. netcack maps BIND to
     * PublicKeyRegisterRequest and AUTH to PublicKeyLoginRequest. netcack1 maps BIND to
     * FingerprintBindRequest and AUTH to FingerprintLoginRequest. Any other scheme leaves request
     * null, and null is still passed to onRequestCreated.
     */
    static void startAuthentication(FingerprintAuthFragment fragment) {
        ApiRequest request = null;
        AuthRequest authReq = fragment.authRequest;
        Context appContext = fragment.getContext();
        AuthRequest.OperateType operateType = authReq.getOperateType();
        String scheme = authReq.getScheme();
        // The scheme must not be null, because equals is called on it directly.
        if (scheme.equals("netcack")) {
            if (operateType == AuthRequest.OperateType.BIND) {
                request = new PublicKeyRegisterRequest();
            } else if (operateType == AuthRequest.OperateType.AUTH) {
                request = new PublicKeyLoginRequest();
            }
        } else if (scheme.equals("netcack1")) {
            if (operateType == AuthRequest.OperateType.BIND) {
                FingerprintBindRequest registerRequest = new FingerprintBindRequest();
                // When binding under netcack1, the device id is sent as the fingerprint data.
                registerRequest.fingerprintData = authReq.getDeviceId();
                request = registerRequest;
            } else if (operateType == AuthRequest.OperateType.AUTH) {
                FingerprintLoginRequest loginRequest = new FingerprintLoginRequest();
                // When logging in under netcack1, the device id becomes the user id and the PIN
                // hash becomes the fingerprint data.
                loginRequest.userId = authReq.getDeviceId();
                loginRequest.fingerprintData = authReq.getUserPinHash();
                request = loginRequest;
            }
        }

        // Context and server URL are set only when one of the four combinations matched.
        if (request != null) {
            request.setContext(appContext);
            request.setServerUrl(authReq.getHost());
        }

        Context appCtx = fragment.getContext();
        // Below API 23 no authenticator is created, and the dialog closes without calling the
        // listener.
        fragment.authenticator = Build.VERSION.SDK_INT >= 23 ? new FingerprintAuthenticator(appCtx) : null;
        if (fragment.authenticator == null) {
            fragment.dismissAllowingStateLoss();
            return;
        }
        fragment.authenticator.onRequestCreated(request);


        // BIND starts the authenticator through onSuccess and AUTH through onFailure, each with
        // the nonces and the signature algorithm code.
        if(fragment.authRequest.getOperateType() == AuthRequest.OperateType.BIND){
            fragment.authenticator.onSuccess(fragment,fragment.authRequest.getNonces(), fragment.authRequest.getSignAlgo());
        }else if(fragment.authRequest.getOperateType() == AuthRequest.OperateType.AUTH){
            fragment.authenticator.onFailure(fragment,fragment.authRequest.getNonces(), fragment.authRequest.getSignAlgo());
        }
    }

    /**
     * Carries onResult's data and error to the handler as Message.obj.
     */
    final class ResultHolder{
        String data; ErrorMessage error;
    }
}
