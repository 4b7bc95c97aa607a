package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;

/**
 * Verifies a signature with a public key.
 */
public interface Verifible {
	boolean verify(PublicKey publicKey, AlgorithmIdentifier signatureAlgorithm, byte[] data, int off, int len, byte[] signature) throws PkiException;
}
