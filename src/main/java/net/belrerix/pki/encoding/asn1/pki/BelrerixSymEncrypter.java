/*
 * Runs a symmetric cipher in one shot on a device. cipher maps the algorithm OID to a native id,
 * checks the key length for some algorithms and gathers the IV or other parameters. It then builds
 * a device Cipher, configures it, runs it over the data range and frees it. Most algorithms take
 * their IV from getIV; RC2 reads its IV and effective key bits from its own parameter, and RC4
 * uses no IV. A key extended for RC4 is wiped after use.
 */
package net.belrerix.pki.encoding.asn1.pki;

import java.util.Arrays;

import net.belrerix.pki.Cipher;
import net.belrerix.pki.Device;
import net.belrerix.pki.Freeable;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1Object;
import net.belrerix.pki.encoding.asn1.Null;
import net.belrerix.pki.encoding.asn1.OctetString;
import net.belrerix.pki.encoding.asn1.OctetStringType;
import net.belrerix.pki.encoding.asn1.Sequence;
import net.belrerix.pki.encoding.asn1.Unknown;

/**
 * Symmetric encrypter backed by a native device
 */
public final class BelrerixSymEncrypter implements Freeable, SymEncrypter {
	private Device device;
	public BelrerixSymEncrypter() throws PkiException {
		device = Device.getPseudoDevice();
		if (device == null) {
			throw new PkiException("get software device fail");
		}
	}
	
	public BelrerixSymEncrypter(Device device) throws PkiException {
		this.device = device.dup();
		if (this.device == null) {
			throw new PkiException("device dup fail");
		}
	}

	public byte[] cipher(boolean encrypt, byte[] key, AlgorithmIdentifier cipherAlgorithm, byte[] data, int off, int len) throws PkiException {
		String cipherOID = cipherAlgorithm.getOid();
		// These defaults remain for algorithms that don't need them. iv stays null for RC4,
		// effectiveKeyBits stays 0 except for RC2, and wipeIt becomes true only when a new key
		// array is built.
		int alg = 0;
		byte[] iv = null;
		int effectiveKeyBits = 0;
		boolean wipeIt = false;
		if (cipherOID.equals("1.3.14.3.2.7")) { // DES-CBC
			alg = 8388608;
			iv = getIV(cipherAlgorithm);
		} else if (cipherOID.equals("1.2.840.113549.3.7")) { // DES3-CBC
			if (key.length != 24) {
				throw new PkiException("3des's key length must be 24");
			}
			alg = 16777216;
			iv = getIV(cipherAlgorithm);
		} else if (cipherOID.equals("2.16.840.1.101.3.4.1.2")) { // AES-128-CBC
			if (key.length != 16) {
				throw new PkiException("aes-128's key length must be 16");
			}
			alg = 41943040;
			iv = getIV(cipherAlgorithm);
		} else if (cipherOID.equals("2.16.840.1.101.3.4.1.22")) { // AES-192-CBC
			if (key.length != 24) {
				throw new PkiException("aes-192's key length must be 24");
			}
			// All three AES OIDs select the same id. Only the key-length check in each branch
			// tells them apart.
			alg = 41943040;
			iv = getIV(cipherAlgorithm);
		} else if (cipherOID.equals("2.16.840.1.101.3.4.1.42")) { // AES-256-CBC
			if (key.length != 32) {
				throw new PkiException("aes-256's key length must be 32");
			}
			alg = 41943040;
			iv = getIV(cipherAlgorithm);
		} else if (cipherOID.equals("1.2.840.113549.3.2")) { // RC2-CBC
			ASN1Object paramasn = cipherAlgorithm.getParam();
			if (!(paramasn instanceof Sequence)) {
				throw new PkiException("bad rc2 algorithm param");
			}
			// The RC2 parameter must be a SEQUENCE. Both the IV and the effective key bits come
			// from it instead of from getIV.
			RC2CBCParameter param = new RC2CBCParameter((Sequence)paramasn);
			alg = 33554432;
			effectiveKeyBits = param.getEffectiveKeyBits();
			iv = param.getIV();
		} else if (cipherOID.equals("1.2.840.113549.3.4")) { // RC4
			ASN1Object paramasn = cipherAlgorithm.getParam();
			if (paramasn instanceof OctetString) {
				// the parameter octets are appended to the key; the combined copy is wiped afterwards
				OctetString os = (OctetString)paramasn;
				byte[] keydata = os.getValue();
				// Key bytes come first, then the parameter octets. For example, a 5-byte key with
				// 11 parameter octets becomes a 16-byte key.
				byte[] newkey = new byte[key.length + keydata.length];
				System.arraycopy(key, 0, newkey, 0, key.length);
				System.arraycopy(keydata, 0, newkey, key.length, keydata.length);
				// Reassigning key means the finally block wipes only this combined copy, never the
				// caller's array.
				key = newkey;
				wipeIt = true;
			} else if (!(paramasn instanceof Null)) {
				// Only OctetString or NULL parameters are accepted. NULL leaves the key as given.
				throw new PkiException("bad rc4 algorithm param");
			}
			alg = 25165824;
		} else if (cipherOID.equals("1.3.6.1.4.1.18760.8.1")) {
			alg = 67108864;
			iv = getIV(cipherAlgorithm);
		} else if (cipherOID.equals("1.3.6.1.4.1.18760.8.2")) {
			alg = 54525952;
			iv = getIV(cipherAlgorithm);
		} else if (cipherOID.equals("1.3.6.1.4.1.18760.8.3")) {
			alg = 79691776;
			iv = getIV(cipherAlgorithm);
		} else {
			throw new PkiException("unknown algorithm");
		}

		Cipher ns = null;
		try {
			ns = device.newCipher(alg);
			ns.setKey(key);
			// RC4 is the only case that skips IV and padding setup, which matches its null iv.
			if (alg != 25165824) {
				ns.setIV(iv);
				ns.setPadding(2);
			}
			// Effective key bits are set only for RC2, the one case that reads them from its
			// parameter.
			if (alg == 33554432) {
				ns.setEffectiveKeyBits(effectiveKeyBits);
			}

			// Setup runs in this order: key, IV and padding, key bits, then init with the
			// direction. The whole range is processed by one cipher call, so nothing streams
			// across calls.
			ns.init(encrypt);
			return ns.cipher(data, off, len);
		} finally {
			if (ns != null)
				ns.free();
			// Runs even when the cipher throws, so the combined RC4 key does not outlive the call.
			if (wipeIt) {
				Arrays.fill(key, (byte)0);
			}
		}
	}
	
	/**
	 * Accepts the parameter either already typed as an OctetString or as an Unknown that is
	 * re-read as one. Anything else throws, including a NULL parameter or a null from getParam.
	 */
	private byte[] getIV(AlgorithmIdentifier ai)  throws PkiException {
		ASN1Object paramasn = ai.getParam();
		if (paramasn instanceof OctetString) {
			return ((OctetString)paramasn).getValue();
		} else if (paramasn instanceof Unknown) {
			Unknown u = (Unknown)paramasn;
			OctetString os = (OctetString)u.to(OctetStringType.getInstance());
			return os.getValue();
		}
		throw new PkiException("bad algorithm param");
	}

	public void free() {
		device.free();
	}
}
