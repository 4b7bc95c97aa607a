package net.belrerix.pki;

/**
 * Recovers the content-encryption key of an enveloped data.
 *
 * @see EnvelopedData
 */
public interface IEnvelopedDataDecryptKey {
	/**
	 * @param type the recipient identifier type
	 * @param data the recipient identifier (issuer and serial number, or key id)
	 * @param algo the key encryption algorithm
	 * @param additionalData algorithm parameter (the peer public key for key agreement)
	 * @param encryptedData the encrypted key
	 */
	byte[] decrypt(int type, byte[] data, int algo, Object additionalData, byte[] encryptedData) throws PkiException;

	Certificate getDecryptCertificate() throws PkiException;
}
