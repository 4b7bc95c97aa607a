package standin.pkinative;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import java.lang.reflect.Field;
import java.math.BigInteger;

/**
 * Stands in for the native methods of net.belrerix.pki.PublicKey and for Device's key import
 * (library BelrerixJCrypto): a handle names the SubjectPublicKeyInfo of an imported RSA key
 * (algorithm number 1, as in Certificate.getPublicKeyAlgorithm); other keys are not imported.
 */
public final class PublicKeyNatives {

    static long newPublicKey(byte[] spki) {
        try {
            SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(spki);
            if (!PKCSObjectIdentifiers.rsaEncryption.equals(info.getAlgorithm().getAlgorithm())) {
                return 0L;
            }
            RSAPublicKey.getInstance(info.parsePublicKey());
            return Natives.put(info);
        } catch (Exception e) {
            return 0L;
        }
    }

    private static RSAPublicKey key(long h) throws Exception {
        return RSAPublicKey.getInstance(((SubjectPublicKeyInfo) Natives.get(h)).parsePublicKey());
    }

    static void freePublicKey(long h) {
        Natives.free(h);
    }

    /** The key's own encoding, PKCS#1 RSAPublicKey (what decodeRSAPublicKey reads). */
    static byte[] export(long h) throws Exception {
        return key(h).getEncoded();
    }

    static int getPublicKeyBits(long h) throws Exception {
        return key(h).getModulus().bitLength();
    }

    static int getPublicKeyAlgo(long h) {
        return PKCSObjectIdentifiers.rsaEncryption.equals(((SubjectPublicKeyInfo) Natives.get(h)).getAlgorithm().getAlgorithm()) ? 1 : 0;
    }

    static void decodeRSAPublicKey(net.belrerix.pki.PublicKey self, byte[] encode) throws Exception {
        RSAPublicKey k = RSAPublicKey.getInstance(encode);
        set(self, "modulus", k.getModulus());
        set(self, "publicExponent", k.getPublicExponent());
    }

    private static void set(Object self, String name, BigInteger value) throws Exception {
        Field f = self.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(self, value.toByteArray());
    }
}
