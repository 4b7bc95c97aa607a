/*
 * Runs a fingerprint-gated signature for two flows: binding, which creates a keystore key pair
 * when none exists, and login, which needs one to be there already. The request layer first hands
 * over the ApiRequest through onRequestCreated, then calls onSuccess for binding or onFailure for
 * login with the result callback, challenge and key type, which are kept in fields. Each flow
 * opens a fingerprint prompt around a Signature from the key provider. When the finger matches,
 * onAuthenticationSucceeded signs the challenge and sends it with the public key through the
 * stored ApiRequest. The fields callback, cancellationSignal, binding and authFailed carry state
 * between these callbacks.
 */
package net.belrerix.netcafingerprintauth.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Signature;

import net.belrerix.netcafingerprintauth.bean.PinData;
import net.belrerix.netcafingerprintauth.bean.SessionInfo2;
import net.belrerix.netcafingerprintauth.bean.operation.ClientInfo2;
import net.belrerix.netcafingerprintauth.bean.operation.EnvelopeRequest;
import net.belrerix.netcafingerprintauth.operation.ApiRequest;
import net.belrerix.netcafingerprintauth.operation.RequestObserver;
import net.belrerix.netcafingerprintauth.operation.ResultCallback;
import net.belrerix.netcafingerprintauth.support.SignatureAlgorithm;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

/**
 * The fingerprint APIs used here exist only from API 23, so callers must check the platform level
 * before constructing this class.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public final class FingerprintAuthenticator extends FingerprintManager.AuthenticationCallback implements RequestObserver {
    private Context context;
    private ResultCallback callback;
    private CancellationSignal cancellationSignal;

    /**
     * challenge and keyType are set by onSuccess or onFailure and are read only after a match, in
     * onAuthenticationSucceeded.
     */
    private String challenge;
    private int keyType;
    /**
     * Stays null until onRequestCreated runs; after a match without a client, the challenge is
     * signed but nothing is sent.
     */
    private ApiRequest client;
    private FingerprintKeyProvider keyProvider;

    /**
     * True only while a binding prompt is open: onSuccess sets it after authenticate, and
     * onFailure and onStart clear it. It is read after a match to pick the progress text.
     */
    private boolean binding = false;
    /**
     * Set when a non-matching finger or a new request cancels the prompt, so the error callback
     * that follows the cancel reports no result.
     */
    private boolean authFailed = false;

    public FingerprintAuthenticator(Context context) {
        this.context = context;
        try {
            // The key store is one shared instance created on first use. If the Android keystore
            // cannot be obtained, the exception is printed and keyProvider stays null, so the
            // later key calls fail inside their try blocks and are reported through the callback.
            if (FingerprintKeyStore.instance == null) {
                FingerprintKeyStore.instance = new FingerprintKeyStore();
            }
            keyProvider = FingerprintKeyStore.instance;
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onStart() {
        // With no prompt open this does nothing; otherwise the old callback gets a user-cancel
        // result before the new flow begins.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            if (callback != null) {
                callback.onResult(false, null, ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL));
            }
            authFailed = true;
            cancellationSignal = null;
            binding = false;
        }
    }

    @Override
    public final void onRequestCreated(ApiRequest client) {
        this.client = client;
    }


    @Override
    public final void onSuccess(ResultCallback callback, String challenge, int keyType) {
        this.callback = callback;
        this.challenge = challenge;
        this.keyType = keyType;
        // Progress text goes out with true as the first argument; final outcomes go through
        // onResult.
        this.callback.onFailure(true, "正在生成密钥");
        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        try {
            // The key pair is created only when the alias is absent, so an existing key is reused,
            // not regenerated.
            if (!keyProvider.hasKey()) {
                keyProvider.generateKey();
            }

            this.callback.onSuccess(true, "请将手指放于指纹传感器上认证");
            // The Signature is initialised with the stored private key but can sign only after the
            // prompt unlocks it, which is why it is passed inside the CryptoObject.
            FingerprintManager.CryptoObject fingerObject = keyProvider.createCryptoObject(SignatureAlgorithm.algorithmName(keyType));
            cancellationSignal = new CancellationSignal();
            fingerprintManager.authenticate(fingerObject, cancellationSignal, 0, this, null);
            binding = true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in key generation, signature setup or the prompt ends the flow with a
            // generic failure code that carries the exception message.
            ErrorMessage errorMessage = ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_FAIL);
            errorMessage.localMsg = e.getMessage();
            callback.onResult(false, null, errorMessage);
        }

    }

    @Override
    public final void onFailure(ResultCallback callback, String challenge, int keyType) {
        this.callback = callback;
        this.challenge = challenge;
        this.keyType = keyType;
        this.callback.onFailure(true, "");
        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        try {
            // Login never creates a key; without an existing private key entry, the flow stops
            // with a not-bound message and no prompt opens.
            KeyStore.PrivateKeyEntry privateKeyEntry = keyProvider.getPrivateKeyEntry();
            if (privateKeyEntry == null) {
                ErrorMessage errorMessage = ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_FAIL);
                errorMessage.localMsg = "该手机未绑定，请使用绑定手机扫描或重绑手机";
                this.callback.onResult(false, null, errorMessage);
                return;
            }
            this.callback.onSuccess(true, "请将手指放于指纹传感器上认证");
            FingerprintManager.CryptoObject fingerObject = keyProvider.createCryptoObject(SignatureAlgorithm.algorithmName(keyType));
            cancellationSignal = new CancellationSignal();
            fingerprintManager.authenticate(fingerObject, cancellationSignal, 0, this, null);
            binding = false;
        } catch (Exception e) {
            e.printStackTrace();
            String errorMsg = e.getMessage();
            ErrorMessage errorMessage = ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_FAIL);
            // The test is a case-insensitive prefix match, so a keystore exception that reports
            // the key as permanently invalidated gets the rebind text. Any other failure passes on
            // its own message, which may be null.
            if (!TextUtils.isEmpty(errorMsg) && errorMsg.toLowerCase().startsWith("key permanently invalidated")) {
                errorMessage.localMsg = "绑定失效，请前往示例安全客户端重绑手机";
            } else {
                errorMessage.localMsg = e.getMessage();
            }
            callback.onResult(false, null, errorMessage);
        }
    }

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        // After a mismatch or a new request already reported a result, the one error caused by
        // that cancel is swallowed and the flag is reset.
        if (!authFailed) {
            ErrorMessage errorMessage = ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_FAIL);
            errorMessage.localMsg = errString.toString();
            callback.onResult(false, null, errorMessage);
        } else {
            authFailed = false;
            return;
        }
        // With callback and signal cleared, onStart has nothing to cancel when the next request
        // comes.
        callback = null;
        cancellationSignal = null;
    }

    @Override
    public final void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        // A single non-matching finger ends the attempt instead of letting the sensor retry, and
        // the fingerprint-failure result is reported at once.
        cancellationSignal.cancel();
        cancellationSignal = null;
        authFailed = true;
        if (callback != null) {
            callback.onResult(false, null, ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_FINGERPRINT_AUTH_FAIL));
        }
    }

    @Override
    public final void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);
    }

    @Override
    public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        // The prompt has finished, so the signal is dropped; onStart then has nothing to cancel.
        cancellationSignal = null;
        callback.onSuccess(false, "指纹认证成功");
        String connectMsg = binding ? "正在绑定手机" : "正在登录";
        callback.onFailure(true, connectMsg);
        // Without a CryptoObject there is no unlocked Signature, so nothing is signed or sent.
        if (result.getCryptoObject() == null) {
            return;
        }
        /*
         * 用指纹解锁的私钥签名挑战数据，再提交服务端
         */
        Signature signature = result.getCryptoObject().getSignature();
        try {
            // Example: the challenge abc becomes a PinData with pinHash abc, serialised by
            // fastjson. That one JSON string is signed as UTF-8 bytes and is also sent as
            // sessionId, so the signature covers exactly the text sent.
            PinData pinData = new PinData();
            pinData.pinHash = challenge;
            String sessionId = JSON.toJSONString(pinData);
            byte[] pinHash = sessionId.getBytes("utf-8");
            signature.update(pinHash);
            byte[] sessionKey = signature.sign();
            // NO_WRAP keeps the Base64 signature on one line, unlike the public key text, which is
            // encoded with line breaks.
            String base64SessionKey = Base64.encodeToString(sessionKey, Base64.NO_WRAP);
            // The client is checked only after signing; when it is missing, the failure is logged
            // and no result reaches the callback.
            if (client == null) {
                Log.e("abc", "Network not available");
                return;
            }
            ClientInfo2 clientInfo2 = new ClientInfo2();
            // The public key comes from the certificate of the same keystore entry whose private
            // key made the signature.
            clientInfo2.info = keyProvider.getPublicKey2();

            EnvelopeRequest evp = new EnvelopeRequest();
            String clientInfo = JSON.toJSONString(clientInfo2);
            evp.data = clientInfo;

            SessionInfo2 sessionInfo2 = new SessionInfo2();
            sessionInfo2.sessionId = sessionId;
            // The OID travels in the serverTime field; it comes from the same keyType that chose
            // the Signature algorithm.
            String acAlg = SignatureAlgorithm.algorithmOid(keyType);
            sessionInfo2.serverTime = acAlg;
            sessionInfo2.sessionKey = base64SessionKey;

            // Every field is set before send, and the same callback is handed over so the caller
            // also receives the network result.
            client.setKeyInfo(evp);
            client.setContext(context);
            client.setCallback(callback);
            client.setClientInfo(sessionInfo2);
            client.send();
        } catch (Exception e) {
            e.printStackTrace();
            // A signing, encoding or serialisation failure ends the flow with a generic failure
            // that carries the exception message.
            ErrorMessage errorMessage = new ErrorMessage();
            errorMessage.setLocalCode(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_FAIL);
            errorMessage.localMsg = e.getMessage();
            callback.onResult(false, null, errorMessage);
        }
    }
}
