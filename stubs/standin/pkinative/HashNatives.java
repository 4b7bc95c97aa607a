package standin.pkinative;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.MessageDigest;
import java.security.Provider;

/**
 * Stands in for the native methods of net.belrerix.pki.Hash (library BelrerixJCrypto): a handle
 * names a BouncyCastle/JDK MessageDigest; algorithm ids are Hash's constants.
 */
public final class HashNatives {
    static final Provider BC = new BouncyCastleProvider();

    static String name(int algo) {
        switch (algo) {
            case 0x1000: return "MD5";
            case 0x2000: return "SHA-1";
            case 0x3000: return "SHA-224";
            case 0x4000: return "SHA-256";
            case 0x5000: return "SHA-384";
            case 0x6000: return "SHA-512";
            case 0x7000: return "SM3";
            case 0x8000: return "SHA-512/224";
            case 0x9000: return "SHA-512/256";
            case 0xA000: return "SHA3-224";
            case 0xB000: return "SHA3-256";
            case 0xC000: return "SHA3-384";
            case 0xD000: return "SHA3-512";
            default: return null;
        }
    }

    static long newHash(int algo) throws Exception {
        String name = name(algo);
        return name == null ? 0L : Natives.put(MessageDigest.getInstance(name, BC));
    }

    static void freeHash(long h) {
        Natives.free(h);
    }

    static void update(long h, byte[] data, int pos, int len) {
        ((MessageDigest) Natives.get(h)).update(data, pos, len);
    }

    static byte[] digest(long h) {
        return ((MessageDigest) Natives.get(h)).digest();
    }

    static int getHashLen(long h) {
        return ((MessageDigest) Natives.get(h)).getDigestLength();
    }
}
