/*
 * Decrypts data with a JCA PrivateKey, choosing the Cipher transformation from the algorithm OID
 * through JCEPublicKeyEncrypter's OID table. Each checked JCA exception is rethrown as a
 * PkiException whose message names the exception type. A new Cipher is created on every call, so
 * an instance holds nothing but the key.
 */
package net.belrerix.pki.encoding.asn1.pki;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import net.belrerix.pki.PkiException;

public final class JCEPrivateKeyDecrypter implements PrivateKeyDecrypter {
	
	private PrivateKey privkey;
	
	public JCEPrivateKeyDecrypter(PrivateKey privkey) {
		this.privkey=privkey;
	}

	@Override
	public byte[] decrypt(AlgorithmIdentifier algid, byte[] input, int offset, int len) throws PkiException {
			
		String oid=algid.getOid();
		// OIDs outside that table are refused before any Cipher is created; for example, the RSA
		// OID maps to "RSA/ECB/PKCS1Padding".
		String jceKeyAlgorithmName = JCEPublicKeyEncrypter.getJCEPublicKeyAlgorithm(oid);
		if (jceKeyAlgorithmName == null) {
			throw new PkiException("unknown public key encrypt algorithm " + oid);
		}
		try {
			// No provider name is passed, so the Cipher comes from the JCA's default provider
			// search.
			Cipher cp = Cipher.getInstance(jceKeyAlgorithmName);
			cp.init(Cipher.DECRYPT_MODE, this.privkey);
			return cp.doFinal(input, offset, len);
		}catch (NoSuchAlgorithmException e) {
			throw new PkiException("NoSuchAlgorithmException: "+e.getMessage());
		} catch (InvalidKeyException e) {
			throw new PkiException("InvalidKeyException: "+e.getMessage());
		} catch (NoSuchPaddingException e) {
			throw new PkiException("NoSuchPaddingException: "+e.getMessage());
		} catch (IllegalBlockSizeException e) {
			throw new PkiException("IllegalBlockSizeException: "+e.getMessage());
		} catch (BadPaddingException e) {
			throw new PkiException("BadPaddingException: "+e.getMessage());
		}
	}
}
