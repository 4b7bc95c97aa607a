/*
 * Abstract source of the fingerprint-protected key: it reports whether a key exists, creates one,
 * returns its private key entry or encoded public key, and builds a CryptoObject whose Signature
 * is ready to sign with a named algorithm.
 */
package net.belrerix.netcafingerprintauth.fingerprint;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.security.KeyStore;

public abstract class FingerprintKeyProvider {
    @RequiresApi(api = Build.VERSION_CODES.M)
    public abstract FingerprintManager.CryptoObject createCryptoObject(String algorithmName) throws Exception;

    @RequiresApi(api = Build.VERSION_CODES.M)
    public abstract boolean generateKey() throws Exception;

    public abstract boolean hasKey() throws Exception;

    public abstract KeyStore.PrivateKeyEntry getPrivateKeyEntry() throws Exception;

    public abstract String getPublicKey2() throws Exception;
}
