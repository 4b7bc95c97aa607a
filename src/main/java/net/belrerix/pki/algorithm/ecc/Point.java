/*
 * Affine point arithmetic on y^2 = x^3 + ax + b mod p: doubling, addition with the infinity and
 * inverse cases, and scalar multiplication. multiplek uses double-and-add, or, once preCompute has
 * filled the table of doublings, adds the table entries for the set bits of k.
 * unsignedBigIntegerEncode gives the fixed-width coordinate bytes used by the SM2 hashing and key
 * derivation.
 */
package net.belrerix.pki.algorithm.ecc;

import java.math.BigInteger;

/**
 * A point of a curve y^2 = x^3 + ax + b over GF(p), in affine coordinates; null coordinates are
 * the point at infinity.
 */
public final class Point {
    private final Curve curve;
    private final BigInteger x;
    private final BigInteger y;
    // 2^i * this, made by preCompute for fixed-base multiplication
    private Point[] doubles;

    Point(Curve curve, BigInteger x, BigInteger y) {
        this.curve = curve;
        this.x = x;
        this.y = y;
    }

    Curve getCurve() {
        return curve;
    }

    public BigInteger getX() {
        return x;
    }

    public BigInteger getY() {
        return y;
    }

    public boolean isInfinity() {
        return x == null;
    }

    /**
     * Keeps the doublings of this point, so that multiplying it needs additions only.
     */
    void preCompute() {
        // The table has bitLength(n) + 1 entries; for a 256-bit n that is 257 entries, from 2^0 to
        // 2^256 times the point.
        Point[] t = new Point[curve.getN().bitLength() + 1];
        t[0] = this;
        for (int i = 1; i < t.length; i++) {
            t[i] = t[i - 1].twice();
        }
        doubles = t;
    }

    private Point twice() {
        // When y is 0 the tangent is vertical, so the double is infinity.
        if (isInfinity() || y.signum() == 0) {
            return new Point(curve, null, null);
        }
        BigInteger p = curve.getP();
        // The tangent slope is (3x^2 + a) / 2y mod p.
        BigInteger l = x.multiply(x).multiply(BigInteger.valueOf(3)).add(curve.getA())
                .multiply(y.shiftLeft(1).modInverse(p)).mod(p);
        BigInteger x3 = l.multiply(l).subtract(x.shiftLeft(1)).mod(p);
        BigInteger y3 = l.multiply(x.subtract(x3)).subtract(y).mod(p);
        return new Point(curve, x3, y3);
    }

    Point add(Point q) {
        if (isInfinity()) {
            return q;
        }
        if (q.isInfinity()) {
            return this;
        }
        BigInteger p = curve.getP();
        // With equal x, equal y means doubling; otherwise q is the negation of this point and the
        // sum is infinity.
        if (x.equals(q.x)) {
            return y.equals(q.y) ? twice() : new Point(curve, null, null);
        }
        // The chord slope is (y2 - y1) / (x2 - x1) mod p.
        BigInteger l = q.y.subtract(y).multiply(q.x.subtract(x).modInverse(p)).mod(p);
        BigInteger x3 = l.multiply(l).subtract(x).subtract(q.x).mod(p);
        BigInteger y3 = l.multiply(x.subtract(x3)).subtract(y).mod(p);
        return new Point(curve, x3, y3);
    }

    /**
     * @return k times this point
     */
    public Point multiplek(BigInteger k) {
        Point r = new Point(curve, null, null);
        // The table path runs only for a non-negative k that fits the table. For k = 5 (binary
        // 101) it adds doubles[0] and doubles[2].
        if (doubles != null && k.signum() >= 0 && k.bitLength() <= doubles.length) {
            for (int i = 0; i < k.bitLength(); i++) {
                if (k.testBit(i)) {
                    r = r.add(doubles[i]);
                }
            }
            return r;
        }
        // Double-and-add runs from the top bit down; k = 0 leaves the result at infinity.
        for (int i = k.bitLength() - 1; i >= 0; i--) {
            r = r.twice();
            if (k.testBit(i)) {
                r = r.add(this);
            }
        }
        return r;
    }

    /**
     * Writes v big-endian into (bits + 7) / 8 octets at offset.
     */
    static void unsignedBigIntegerEncode(int bits, BigInteger v, byte[] out, int offset) {
        int len = (bits + 7) / 8;
        byte[] b = v.toByteArray();
        int n = Math.min(b.length, len);
        java.util.Arrays.fill(out, offset, offset + len, (byte) 0);
        // toByteArray may add a leading zero sign byte, and copying only the last n bytes drops
        // it. For 256 bits with the top bit set, 33 bytes shrink to 32, and shorter values are
        // left-padded with zeros.
        System.arraycopy(b, b.length - n, out, offset + len - n, n);
    }
}
