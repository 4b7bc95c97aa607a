/*
 * Keeps one RSA signing key pair under a fixed alias in the Android keystore and serves it to the
 * fingerprint flow. generateKey creates the pair with user authentication required, and
 * createCryptoObject wraps a Signature initialised with its private key. The other methods check
 * for the alias, fetch the entry or export the public key as Base64. Each method reloads the
 * keystore before it uses it.
 */
package net.belrerix.netcafingerprintauth.fingerprint;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;
import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.security.auth.x500.X500Principal;

public final class FingerprintKeyStore extends FingerprintKeyProvider {
    /**
     * Package-private shared instance, created lazily by the authenticator without locking.
     */
    static FingerprintKeyStore instance;
    private KeyStore keyStore;

    FingerprintKeyStore() throws KeyStoreException {
        // getInstance does not load the store, so every method calls load(null) first, which the
        // Android keystore needs before its entries can be read.
        keyStore = KeyStore.getInstance("AndroidKeyStore");
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public final FingerprintManager.CryptoObject createCryptoObject(String algorithmName) throws Exception {
        Signature signature = Signature.getInstance(algorithmName);
        keyStore.load(null);
        // The key requires user authentication, so initSign succeeds here, but sign works only
        // after the fingerprint prompt unlocks this Signature.
        signature.initSign((PrivateKey) keyStore.getKey("belrerix_fingerprint_key", null));
        return new FingerprintManager.CryptoObject(signature);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public final boolean generateKey() throws Exception {
        keyStore.load(null);
        Calendar calendar = new GregorianCalendar();
        Calendar calendar1 = new GregorianCalendar();
        // The certificate is valid from now until the same moment two years later; calendar1
        // starts at the current time and is moved forward two years.
        calendar1.add(Calendar.YEAR, 2);
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        // The key signs only with SHA-256 and PKCS#1 padding, so the algorithm name given to
        // createCryptoObject must use that digest and padding. Requiring user authentication ties
        // signing to a fingerprint match. The certificate serial is the current time in
        // milliseconds.
        keyPairGenerator.initialize(new KeyGenParameterSpec.Builder("belrerix_fingerprint_key",
                KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                .setCertificateSubject(new X500Principal("CN=ExampleFingerprint"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                .setUserAuthenticationRequired(true)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM, KeyProperties.BLOCK_MODE_CTR,
                        KeyProperties.BLOCK_MODE_CBC, KeyProperties.BLOCK_MODE_ECB)
                .setCertificateSerialNumber(BigInteger.valueOf(System.currentTimeMillis()))
                .setCertificateNotBefore(calendar.getTime())
                .setCertificateNotAfter(calendar1.getTime()).build());
        // Returns true whenever generation does not throw.
        keyPairGenerator.generateKeyPair();
        return true;
    }

    @Override
    public final boolean hasKey() throws Exception {
        keyStore.load(null);
        // Only the alias is checked, not the entry type or whether the key can still be used.
        return keyStore.containsAlias("belrerix_fingerprint_key");
    }

    @Override
    public final KeyStore.PrivateKeyEntry getPrivateKeyEntry() throws Exception {
        keyStore.load(null);
        // Returns null when the alias is missing or holds something other than a private key
        // entry; the login flow treats null as not bound.
        if(keyStore.containsAlias("belrerix_fingerprint_key")){
            KeyStore.Entry entry = keyStore.getEntry("belrerix_fingerprint_key", null);
            if(entry instanceof KeyStore.PrivateKeyEntry){
                return (KeyStore.PrivateKeyEntry) entry;
            }
        }
        return null;
    }

    @Override
    public final String getPublicKey2() throws Exception {
        KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKeyEntry();
        if (privateKeyEntry == null) return null;
        Certificate certificate = privateKeyEntry.getCertificate();
        byte[] encoded = certificate.getPublicKey().getEncoded();
        if (encoded != null) {
            // Base64.DEFAULT breaks long output into lines, so the public key text can span
            // several lines, unlike the one-line signature.
            return Base64.encodeToString(encoded, Base64.DEFAULT);
        }
        return null;
    }
}
