/*
 * Encrypts with a public key by importing it into a native device. The key is re-encoded as
 * SubjectPublicKeyInfo DER, imported, used once and freed in the finally block. The OID maps to a
 * native id via getBelrerixPublicKeyAlgorithm, which BelrerixPrivateKeyDecrypter also calls.
 * Output for id 64 is re-encoded so that decrypter can reverse it.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.Device;
import net.belrerix.pki.Freeable;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.Util;

/**
 * Public key encrypter backed by a native device
 */
public final class BelrerixPublicKeyEncrypter implements Freeable, PublicKeyEncrypter {
	private Device device;
	public BelrerixPublicKeyEncrypter() throws PkiException {
		// Uses the pseudo device itself. free releases whichever device this instance holds.
		this.device = Device.getPseudoDevice();
		if (this.device == null) {
			throw new PkiException("get software device fail");
		}
	}
	
	/**
	 * Holds a duplicate of the given device, so free here releases only that duplicate.
	 */
	public BelrerixPublicKeyEncrypter(Device device) throws PkiException {
		this.device = device.dup();
		if (this.device == null) {
			throw new PkiException("device dup fail");
		}
	}

	public byte[] encrypt(PublicKey publicKey, AlgorithmIdentifier encryptionAlgorithm, byte[] data, int off, int len) throws PkiException {
		String encryptionOID = encryptionAlgorithm.getOid();
		int encryptionAlgid = getBelrerixPublicKeyAlgorithm(encryptionOID);

		if (encryptionAlgid < 0) {
			throw new PkiException("unknown public key encrypt algorithm " + encryptionOID);
		}

		net.belrerix.pki.PublicKey np = null;
		try {
			// The imported key is a native object. The finally block frees it even when import or
			// encryption throws.
			np = device.importSubjectPublicKeyInfo(publicKey.toSubjectPublicKeyInfo().getASN1Object().encode());
			if (np == null) {
				throw new PkiException("importSubjectPublicKeyInfo fail");
			}
			byte[] out = np.encrypt(encryptionAlgid, data, off, len);
			// The id for 1.2.156.10197.1.301.3 has its raw output re-encoded.
			// BelrerixPrivateKeyDecrypter decodes this encoding before decrypting.
			if (encryptionAlgid == 64)
				out = Util.encodeSM2Cipher(out);
			return out;
		} finally {
			if (np != null)
				np.free();
		}
	}
	
	/**
	 * Shared with BelrerixPrivateKeyDecrypter so both sides agree on the ids. Returns -1 for any
	 * other OID.
	 */
	static int getBelrerixPublicKeyAlgorithm(String szOID) {
		// Uses exact string matches, so any spelling of an OID other than these two strings gets
		// -1.
		if (szOID.equals("1.2.840.113549.1.1.1")) {
			return 16;
		}
		if (szOID.equals("1.2.156.10197.1.301.3")) {
			return 64;
		}
		return -1;
	}
	
	public void free() {
		device.free();
	}
}
