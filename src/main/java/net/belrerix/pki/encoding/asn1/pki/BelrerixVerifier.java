/*
 * Verifies signatures with a public key imported into a native device. verify maps the signature
 * OID to a native id with getBelrerixSignAlgorithm, which BelrerixSigner also calls, and rejects
 * unmapped OIDs and id 22. It imports the key from its SubjectPublicKeyInfo DER and feeds the data
 * range to a Signature through verifySignature. Both native objects made per call are freed in
 * finally.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.Device;
import net.belrerix.pki.Freeable;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.Signature;

/**
 * Signature verifier backed by a native device
 */
public final class BelrerixVerifier implements Freeable, Verifible {
	private Device device;
	/**
	 * The no-argument form uses the pseudo device itself. free releases whichever device is held.
	 */
	public BelrerixVerifier() throws PkiException {
		device = Device.getPseudoDevice();
		if (device == null) {
			throw new PkiException("get software device fail");
		}
	}
	
	/**
	 * Holds a duplicate, so free here releases only the duplicate and not the device passed in.
	 */
	public BelrerixVerifier(Device device) throws PkiException {
		this.device = device.dup();
		if (this.device == null) {
			throw new PkiException("device dup fail");
		}
	}

	public boolean verify(PublicKey publicKey, AlgorithmIdentifier signatureAlgorithm, byte[] data, int off, int len, byte[] signature) throws PkiException {
		String signOID = signatureAlgorithm.getOid();
		int signnetcaid = getBelrerixSignAlgorithm(signOID);
		
		if (signnetcaid < 0) {
			throw new PkiException("unknown signature algorithm " + signOID);
		}
		
		// 1.2.840.113549.1.1.10 is known to the mapping but rejected before any native object is
		// created.
		if (signnetcaid == 22) {
			throw new PkiException("unsupported rsa pss signature algorithm");
		}
		
		Signature ns = null;
		net.belrerix.pki.PublicKey np = null;
		try {
			np = device.importSubjectPublicKeyInfo(publicKey.toSubjectPublicKeyInfo().getASN1Object().encode());
			if (np == null) {
				throw new PkiException("importSubjectPublicKeyInfo fail");
			}
			ns = new Signature(signnetcaid, np);
			// A false return means the signature did not match. An unknown OID or a failed import
			// throws instead.
			return verifySignature(ns, data, off, len, signature);
		} finally {
			// The Signature is freed before the public key it was built on.
			if (ns != null)
				ns.free();
			if (np != null)
				np.free();
		}
	}
	
	/**
	 * Maps signature OIDs to native ids, shared with BelrerixSigner. Both 1.2.156.10197.1.501 and
	 * 1.2.156.10197.1.301.1 map to 25. Returns -1 when the OID is not listed.
	 */
	static int getBelrerixSignAlgorithm(String szOID) {
		// Each check is an exact string match. No OID appears twice, so the order of the checks
		// never changes the result.
		if (szOID.equals("1.2.840.113549.1.1.5")) {
			return 2;
		}
		if (szOID.equals("1.2.156.10197.1.501")) {
			return 25;
		}
		if (szOID.equals("1.2.840.113549.1.1.4")) {
			return 1;
		}
		if (szOID.equals("1.2.840.113549.1.1.14")) {
			return 3;
		}
		if (szOID.equals("1.2.840.113549.1.1.11")) {
			return 4;
		}
		if (szOID.equals("1.2.840.113549.1.1.12")) {
			return 5;
		}
		if (szOID.equals("1.2.840.113549.1.1.13")) {
			return 6;
		}
		if (szOID.equals("1.2.156.10197.1.504")) {
			return 31;
		}
		if (szOID.equals("1.2.840.113549.1.1.15")) {
			return 34;
		}
		if (szOID.equals("1.2.840.113549.1.1.16")) {
			return 35;
		}
		if (szOID.equals("1.2.840.113549.1.1.10")) {
			return 22;
		}
		if (szOID.equals("1.2.840.10040.4.3")) {
			return 13;
		}
		if (szOID.equals("2.16.840.1.101.3.4.3.1")) {
			return 14;
		}
		if (szOID.equals("2.16.840.1.101.3.4.3.2")) {
			return 15;
		}
		if (szOID.equals("1.2.840.10045.4.1")) {
			return 16;
		}
		if (szOID.equals("1.2.840.10045.4.3.1")) {
			return 17;
		}
		if (szOID.equals("1.2.840.10045.4.3.2")) {
			return 18;
		}
		if (szOID.equals("1.2.840.10045.4.3.3")) {
			return 19;
		}
		if (szOID.equals("1.2.840.10045.4.3.4")) {
			return 20;
		}
		// Returns 25, the same id as 1.2.156.10197.1.501, so the signer and the verifier treat
		// both OIDs alike.
		if (szOID.equals("1.2.156.10197.1.301.1")) {
			return 25;
		}
		if (szOID.equals("2.16.840.1.101.3.4.3.13")) {
			return 36;
		}
		if (szOID.equals("2.16.840.1.101.3.4.3.14")) {
			return 37;
		}
		if (szOID.equals("2.16.840.1.101.3.4.3.15")) {
			return 38;
		}
		if (szOID.equals("2.16.840.1.101.3.4.3.16")) {
			return 39;
		}
		if (szOID.equals("2.16.840.1.101.3.4.3.9")) {
			return 40;
		}
		if (szOID.equals("2.16.840.1.101.3.4.3.10")) {
			return 41;
		}
		if (szOID.equals("2.16.840.1.101.3.4.3.11")) {
			return 42;
		}
		if (szOID.equals("2.16.840.1.101.3.4.3.12")) {
			return 43;
		}
		// A result of -1 makes both verify and BelrerixSigner.sign throw "unknown signature
		// algorithm".
		return -1;
	}
	
	/**
	 * Feeds the whole range in one update, then checks the signature. The caller frees the
	 * Signature afterwards.
	 */
	private boolean verifySignature(Signature ns, byte[] data, int off, int len, byte[] sig) throws PkiException {
		ns.update(data, off, len);
		return ns.verify(sig);
	}
	
	public void free() {
		device.free();
	}
}
