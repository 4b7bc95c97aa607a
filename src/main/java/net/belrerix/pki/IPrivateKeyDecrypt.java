package net.belrerix.pki;

/**
 * Decrypts with a private key.
 */
public interface IPrivateKeyDecrypt {
	byte[] decrypt(int algo, Object param, byte[] data, int dataPos, int dataLen) throws PkiException;
}
