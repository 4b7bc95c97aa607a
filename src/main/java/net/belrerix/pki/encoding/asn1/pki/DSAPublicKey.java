/*
 * Accepts a SubjectPublicKeyInfo only when its algorithm OID is the DSA one, and hands back that
 * same object without ever parsing the key octets.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;

/**
 * A DSA public key (algorithm 1.2.840.10040.4.1).
 */
public final class DSAPublicKey extends PublicKey {
	private final SubjectPublicKeyInfo spki;

	public DSAPublicKey(SubjectPublicKeyInfo spki) throws PkiException {
		if (!spki.getAlgorithm().getOid().equals("1.2.840.10040.4.1")) {
			throw new PkiException("not a DSA public key");
		}
		this.spki = spki;
	}

	@Override
	public SubjectPublicKeyInfo toSubjectPublicKeyInfo() {
		return spki;
	}
}
