/*
 * Holds a curve point as an SM2 public key, together with the operations that use it. These are
 * parsing and on-curve checking of an encoded point, the Z hash over the curve parameters and the
 * key, the counter-based key derivation, encryption, and verifying a signature against an already
 * computed hash. isCheck caches a successful on-curve result, and Parse returns only keys that
 * pass the check. SM2Encrypt combines KDF and SM3 over the shared point kP.
 */
package net.belrerix.pki.algorithm.ecc;

import java.math.BigInteger;

import net.belrerix.pki.algorithm.Hash;
import net.belrerix.pki.algorithm.SM3;
import net.belrerix.pki.encoding.asn1.pki.SecureRandomGenerator;

/**
 * An ECC public key, the point P = dG, with the SM2 operations (GB/T 32918) that use it.
 */
public class ECCPublicKey {
    /**
     * The ID is 16 bytes, so ENTL in computeZ is 128 bits, written as the two bytes 0x00 0x80.
     */
    private static final byte[] DEFAULT_ID = "1234567812345678".getBytes();
    private final Point point;
    /**
     * The flag is set once curve.match succeeds; a failed check is retried on every call.
     */
    private boolean isCheck;

    ECCPublicKey(boolean check, Point point) {
        this.isCheck = check;
        this.point = point;
    }

    /**
     * @param encode 04 || x || y, or x || y
     * @return the key, or null if it is not a point of the curve
     */
    public static ECCPublicKey Parse(Curve curve, byte[] encode) {
        // Each coordinate takes len octets. A 256-bit curve gives 32, so the input must be 65
        // bytes starting with 04 or 64 bytes; any other length gives null.
        int len = (curve.getBits() + 7) / 8;
        int off;
        if (encode.length == 2 * len + 1 && encode[0] == 4) {
            off = 1;
        } else if (encode.length == 2 * len) {
            off = 0;
        } else {
            return null;
        }
        byte[] b = new byte[len];
        System.arraycopy(encode, off, b, 0, len);
        BigInteger x = new BigInteger(1, b);
        System.arraycopy(encode, off + len, b, 0, len);
        BigInteger y = new BigInteger(1, b);
        // The key is built unchecked so that check() runs curve.match.
        ECCPublicKey key = new ECCPublicKey(false, new Point(curve, x, y));
        return key.check() ? key : null;
    }

    public Curve getCurve() {
        return point.getCurve();
    }

    public BigInteger getX() {
        return point.getX();
    }

    public BigInteger getY() {
        return point.getY();
    }

    public boolean check() {
        if (!isCheck) {
            isCheck = getCurve().match(point.getX(), point.getY());
        }
        return isCheck;
    }

    /**
     * @return Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA) for the default signer id
     */
    public byte[] computeZ() {
        Curve c = getCurve();
        int len = (c.getBits() + 7) / 8;
        byte[] b = new byte[len];
        SM3 sm3 = new SM3();
        int bits = DEFAULT_ID.length * 8;
        sm3.update(new byte[] {(byte) (bits >> 8), (byte) bits}, 0, 2);
        sm3.update(DEFAULT_ID, 0, DEFAULT_ID.length);
        BigInteger[] values = {c.getA(), c.getB(), c.getG().getX(), c.getG().getY(), point.getX(), point.getY()};
        for (BigInteger v : values) {
            // Each value is left-padded to len octets before hashing, so Z is computed over
            // fixed-width fields.
            Point.unsignedBigIntegerEncode(c.getBits(), v, b, 0);
            sm3.update(b, 0, len);
        }
        return sm3.doFinal();
    }

    /**
     * The SM2 key derivation: Hash(Z || ct) for ct = 1, 2, ... joined and cut to klen octets.
     */
    public static byte[] KDF(Hash h, byte[] z, int klen) {
        byte[] out = new byte[klen];
        int done = 0;
        // The counter starts at 1 and is appended as a big-endian 32-bit value. For a 32-byte
        // digest and klen 40, ct 1 gives 32 bytes and ct 2 gives the last 8. The reset makes any
        // prior state of h irrelevant.
        for (int ct = 1; done < klen; ct++) {
            h.reset();
            h.update(z, 0, z.length);
            h.update(new byte[] {(byte) (ct >>> 24), (byte) (ct >>> 16), (byte) (ct >>> 8), (byte) ct}, 0, 4);
            byte[] d = h.doFinal();
            int n = Math.min(d.length, klen - done);
            System.arraycopy(d, 0, out, done, n);
            done += n;
        }
        return out;
    }

    public static boolean isAllZero(byte[] b) {
        for (byte x : b) {
            if (x != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return C1, C2 = M xor KDF(x2 || y2), C3 = SM3(x2 || M || y2); null if it fails
     */
    public SM2Cipher SM2Encrypt(byte[] message, SecureRandomGenerator generator) {
        // KDF of length 0 returns an empty array, which isAllZero treats as all-zero, so without
        // this check the loop would never end.
        if (message.length == 0) {
            return null;
        }
        Curve c = getCurve();
        int len = (c.getBits() + 7) / 8;
        for (;;) {
            // Each retry draws a fresh k, and a null k ends encryption with null.
            BigInteger k = ECCKeyPair.generateK(c, generator);
            if (k == null) {
                return null;
            }
            Point c1 = c.getG().multiplek(k);
            Point p2 = point.multiplek(k);
            if (p2.isInfinity()) {
                return null;
            }
            byte[] xy = new byte[2 * len];
            Point.unsignedBigIntegerEncode(c.getBits(), p2.getX(), xy, 0);
            Point.unsignedBigIntegerEncode(c.getBits(), p2.getY(), xy, len);
            byte[] t = KDF(new SM3(), xy, message.length);
            // An all-zero mask would leave the message exposed in C2, so a new k is drawn instead.
            if (isAllZero(t)) {
                continue;
            }
            for (int i = 0; i < t.length; i++) {
                t[i] ^= message[i];
            }
            SM3 h = new SM3();
            // C3 hashes x2, then the message, then y2, taking the two halves of xy.
            h.update(xy, 0, len);
            h.update(message, 0, message.length);
            h.update(xy, len, len);
            return new SM2Cipher(c1, t, h.doFinal());
        }
    }

    /**
     * @param e the hash SM3(Z || M)
     */
    public boolean SM2VerifyHash(byte[] e, ECCSignature signature) {
        Curve c = getCurve();
        BigInteger n = c.getN();
        BigInteger r = signature.r;
        BigInteger s = signature.s;
        // r and s must each lie in [1, n-1].
        if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0) {
            return false;
        }
        BigInteger t = r.add(s).mod(n);
        // t must be nonzero; for example, with n = 11, r = 5 and s = 6, t is 0 and the signature
        // is rejected.
        if (t.signum() == 0) {
            return false;
        }
        Point p = c.getG().multiplek(s).add(point.multiplek(t));
        if (p.isInfinity()) {
            return false;
        }
        // The signature is accepted when (e + x1) mod n equals r, where x1 is the x of sG + tP.
        return new BigInteger(1, e).add(p.getX()).mod(n).equals(r);
    }
}
