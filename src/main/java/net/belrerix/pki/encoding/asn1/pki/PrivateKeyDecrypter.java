package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;

/**
 * Decrypts with a private key.
 */
public interface PrivateKeyDecrypter {
	byte[] decrypt(AlgorithmIdentifier algorithm, byte[] encryptedData, int off, int len) throws PkiException;
}
