package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;

/**
 * A public key that can be written as a SubjectPublicKeyInfo.
 */
public abstract class PublicKey {
	public abstract SubjectPublicKeyInfo toSubjectPublicKeyInfo() throws PkiException;
}
