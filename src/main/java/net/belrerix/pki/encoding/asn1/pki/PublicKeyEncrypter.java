/*
 * Contract for public-key encryption of a slice of input under a given algorithm.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;

/**
 * Encrypts with a public key.
 */
public interface PublicKeyEncrypter {
	byte[] encrypt(PublicKey publicKey, AlgorithmIdentifier algorithm, byte[] input, int offset, int len) throws PkiException;
}
