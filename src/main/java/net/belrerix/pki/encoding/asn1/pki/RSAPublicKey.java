/*
 * Accepts a SubjectPublicKeyInfo only when its algorithm OID is the RSA one, and returns that same
 * object unchanged without parsing the key.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;

/**
 * A RSA public key (algorithm 1.2.840.113549.1.1.1).
 */
public final class RSAPublicKey extends PublicKey {
	private final SubjectPublicKeyInfo spki;

	public RSAPublicKey(SubjectPublicKeyInfo spki) throws PkiException {
		if (!spki.getAlgorithm().getOid().equals("1.2.840.113549.1.1.1")) {
			throw new PkiException("not a RSA public key");
		}
		this.spki = spki;
	}

	@Override
	public SubjectPublicKeyInfo toSubjectPublicKeyInfo() {
		return spki;
	}
}
