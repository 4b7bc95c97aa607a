/*
 * Signs a byte range with a JCA private key. The algorithm identifier is turned into a Signature
 * name through this instance's alias map first, then through the default OID table in JCEVerifier.
 */
package net.belrerix.pki.encoding.asn1.pki;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.HashMap;

import net.belrerix.pki.PkiException;

public final class JCESigner implements Signable {
	private PrivateKey privkey;
	private HashMap<String, String> map = new HashMap<String, String>();
	public JCESigner(PrivateKey privkey) {
		this.privkey = privkey;
	}
	/**
	 * Aliases are keyed by OID string and override the default name for that OID.
	 */
	public void addSignatureAlgorithmAlias(String key, String value) {
		map.put(key, value);
	}
	/**
	 * Each call creates and initialises a fresh Signature, so no engine state carries over between
	 * calls. JCA failures are rethrown as PkiException with the original exception kept as the
	 * cause.
	 */
	public byte[] sign(AlgorithmIdentifier algorithm, byte[] buffer,
			int offset, int len) throws PkiException {
		String ca = JCEVerifier.getSignatureAlgorithmName(map, algorithm);
		if (ca == null) {
			throw new PkiException("unknown signature algorithm "
					+ algorithm.getOid());
		}
		try {
			Signature signer = Signature.getInstance(ca);
			signer.initSign(privkey);
			signer.update(buffer, offset, len);
			return signer.sign();
		} catch (NoSuchAlgorithmException e) {
			throw new PkiException("NoSuchAlgorithmException: " + e.getMessage(), e);
		} catch (InvalidKeyException e) {
			throw new PkiException("InvalidKeyException: " + e.getMessage(), e);
		} catch (SignatureException e) {
			throw new PkiException("SignatureException: " + e.getMessage(), e);
		}
	}
}
