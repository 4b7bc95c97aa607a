package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;

/**
 * Encrypts or decrypts with a symmetric key.
 */
public interface SymEncrypter {
	byte[] cipher(boolean encrypt, byte[] key, AlgorithmIdentifier algorithm, byte[] data, int off, int len) throws PkiException;
}
