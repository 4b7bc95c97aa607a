/*
 * Reads and writes an elliptic-curve public key given by a named curve OID and an uncompressed
 * point. Decoding checks the algorithm, the parameters and the point layout, then splits the point
 * into two equal halves for x and y. Encoding sizes each coordinate from the curve's field,
 * left-pads x and y into 04 || x || y, and builds a fresh SubjectPublicKeyInfo.
 */
package net.belrerix.pki.encoding.asn1.pki;

import java.math.BigInteger;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1Object;
import net.belrerix.pki.encoding.asn1.BitString;
import net.belrerix.pki.encoding.asn1.ObjectIdentifier;
import net.belrerix.pki.encoding.asn1.Sequence;

/**
 * An ECC public key: algorithm id-ecPublicKey with the named curve, and the point 04 || x || y.
 */
public final class ECCPublicKey extends PublicKey {
	private static final String EC_PUBLIC_KEY = "1.2.840.10045.2.1";
	private final String curve;
	private final BigInteger x;
	private final BigInteger y;

	public ECCPublicKey(SubjectPublicKeyInfo spki) throws PkiException {
		AlgorithmIdentifier alg = spki.getAlgorithm();
		ASN1Object param = alg.getParam();
		// Only named curves are accepted: parameters that are missing, or that are anything but an
		// OID, such as explicit curve data, are refused.
		if (!alg.getOid().equals(EC_PUBLIC_KEY) || !(param instanceof ObjectIdentifier)) {
			throw new PkiException("not a named curve ECC public key");
		}
		this.curve = ((ObjectIdentifier) param).getString();
		BitString bs = spki.getSubjectPublicKey();
		byte[] q = bs.getValue();
		// An uncompressed point is 0x04 followed by two coordinates of equal length, so its length
		// must be odd and at least 3, with no unused bits.
		if (bs.getUnusedBits() != 0 || q.length < 3 || q[0] != 4 || q.length % 2 != 1) {
			throw new PkiException("bad ECC point");
		}
		// A 65-octet P-256 point gives len 32: x comes from octets 1 to 32 and y from 33 to 64.
		// The buffer b is reused for y because BigInteger has already read it.
		int len = (q.length - 1) / 2;
		byte[] b = new byte[len];
		System.arraycopy(q, 1, b, 0, len);
		this.x = new BigInteger(1, b);
		System.arraycopy(q, 1 + len, b, 0, len);
		this.y = new BigInteger(1, b);
	}

	public ECCPublicKey(String curveOid, BigInteger x, BigInteger y) {
		this.curve = curveOid;
		this.x = x;
		this.y = y;
	}

	/**
	 * @return the object identifier of the curve
	 */
	public String getCurve() {
		return curve;
	}

	public BigInteger getX() {
		return x;
	}

	public BigInteger getY() {
		return y;
	}

	// octets of a coordinate of the named curve
	private int coordinateLength() {
		org.bouncycastle.asn1.x9.X9ECParameters p = org.bouncycastle.asn1.x9.ECNamedCurveTable.getByOID(new org.bouncycastle.asn1.ASN1ObjectIdentifier(curve));
		if (p != null) {
			// Field size in bits rounded up to whole octets, for example 256 gives 32 and 521
			// gives 66.
			return (p.getCurve().getFieldSize() + 7) / 8;
		}
		// For a curve the table does not know, the longer coordinate sets the width.
		return (Math.max(x.bitLength(), y.bitLength()) + 7) / 8;
	}

	@Override
	public SubjectPublicKeyInfo toSubjectPublicKeyInfo() throws PkiException {
		int len = coordinateLength();
		byte[] q = new byte[1 + 2 * len];
		q[0] = 4;
		put(x, q, 1, len);
		put(y, q, 1 + len, len);
		AlgorithmIdentifier alg = AlgorithmIdentifier.CreateAlgorithmIdentifier(EC_PUBLIC_KEY);
		// getASN1Object returns the identifier's own Sequence, so adding the curve OID here fills
		// in alg's parameters.
		Sequence seq = alg.getASN1Object();
		seq.add(new ObjectIdentifier(curve));
		return new SubjectPublicKeyInfo(alg, new BitString(0, q));
	}

	private static void put(BigInteger v, byte[] out, int off, int len) throws PkiException {
		byte[] b = v.toByteArray();
		// toByteArray can add a leading 0x00 sign octet: a 256-bit x with its top bit set gives 33
		// octets, so start is 1 and only zero octets may be dropped. Shorter values are
		// right-aligned, and the zeros already in out pad them.
		int start = b.length > len ? b.length - len : 0;
		for (int i = 0; i < start; i++) {
			if (b[i] != 0) {
				throw new PkiException("coordinate too long");
			}
		}
		System.arraycopy(b, start, out, off + len - (b.length - start), b.length - start);
	}
}
