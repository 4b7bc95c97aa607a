package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;

/**
 * Signs data with a private key.
 */
public interface Signable {
	byte[] sign(AlgorithmIdentifier signatureAlgorithm, byte[] data, int off, int len) throws PkiException;
}
