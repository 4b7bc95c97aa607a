package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;

/**
 * Computes digests, at once or in parts (init, update, digest).
 */
public interface Hashable {
	byte[] hash(AlgorithmIdentifier algorithm, byte[] input, int offset, int len) throws PkiException;

	void init(AlgorithmIdentifier algorithm) throws PkiException;

	void update(byte[] input, int offset, int len) throws PkiException;

	byte[] digest() throws PkiException;
}
