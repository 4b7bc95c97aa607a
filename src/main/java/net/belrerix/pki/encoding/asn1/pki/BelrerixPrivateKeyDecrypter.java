/*
 * Decrypts with a private copy of a native key pair. The algorithm OID maps to a native id through
 * the mapping shared with BelrerixPublicKeyEncrypter, and unmapped OIDs are rejected. Input for id
 * 64 is first decoded from the encoding that encrypter produces. free releases the copied key
 * pair.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.Freeable;
import net.belrerix.pki.KeyPair;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.Util;

/**
 * Private key decrypter backed by a native key pair
 */
public final class BelrerixPrivateKeyDecrypter implements Freeable, PrivateKeyDecrypter {
	private KeyPair keypair;
	public BelrerixPrivateKeyDecrypter(KeyPair keypair) throws PkiException {
		// Keeps its own duplicate, so the caller may free its key pair independently. A null
		// duplicate means the copy failed.
		this.keypair = keypair.dup();
		if (this.keypair == null) {
			throw new PkiException("keypair dup fail");
		}
	}

	public byte[] decrypt(AlgorithmIdentifier encryptionAlgorithm, byte[] encryptedData, int off, int len) throws PkiException {
		String encryptionOID = encryptionAlgorithm.getOid();
		int encryptionAlgid = BelrerixPublicKeyEncrypter.getBelrerixPublicKeyAlgorithm(encryptionOID);

		if (encryptionAlgid < 0) {
			throw new PkiException("unknown public key encrypt algorithm " + encryptionOID);
		}

		// SM2 ciphertext has to be decoded before the key pair can decrypt it
		if (encryptionAlgid == 64) {
			// The whole array is decoded as is. A slice such as off=4, len=100 is first copied
			// into a 100-byte array, because the decoder takes no range. The decoded array is then
			// decrypted in full.
			if (off == 0 && len == encryptedData.length) {
				encryptedData = Util.decodeSM2Cipher(encryptedData);
			}
			else {
				byte[] newdata = new byte[len];
				System.arraycopy(encryptedData, off, newdata, 0, len);
				encryptedData = Util.decodeSM2Cipher(newdata);
			}
			return keypair.decrypt(encryptionAlgid, encryptedData);
		}

		return keypair.decrypt(encryptionAlgid, encryptedData, off, len);
	}

	public void free() {
		keypair.free();
	}
}
