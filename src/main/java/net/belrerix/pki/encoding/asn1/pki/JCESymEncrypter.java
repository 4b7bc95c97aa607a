/*
 * Encrypts or decrypts a byte range with a symmetric key. The algorithm identifier's OID is mapped
 * to a JCA transformation, a key algorithm name and a parameter spec, and the work is done by a
 * single doFinal call. CBC modes read their IV through getIV, RC2 reads its effective key bits and
 * IV from a parameter sequence, and RC4 may extend the key with its parameter. An optional
 * provider name, fixed at construction, selects which provider supplies the Cipher.
 */
package net.belrerix.pki.encoding.asn1.pki;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1Object;
import net.belrerix.pki.encoding.asn1.Null;
import net.belrerix.pki.encoding.asn1.OctetString;
import net.belrerix.pki.encoding.asn1.OctetStringType;
import net.belrerix.pki.encoding.asn1.Sequence;
import net.belrerix.pki.encoding.asn1.Unknown;

public final class JCESymEncrypter implements SymEncrypter {
	/**
	 * When null, Cipher.getInstance searches the installed providers in their default order.
	 */
	private String cipherProvider = null;
	public JCESymEncrypter() {
	}
	public JCESymEncrypter(String cipherProvider) {
		this.cipherProvider = cipherProvider;
	}
	/**
	 * isEncrypt selects the cipher mode. Only buffer[offset, offset+len) is processed, and the
	 * block modes add PKCS5 padding when encrypting and strip it when decrypting.
	 */
	public byte[] cipher(boolean isEncrypt, byte[] key, AlgorithmIdentifier algorithm,
			byte[] buffer, int offset, int len) throws PkiException {
		String oid = algorithm.getOid();
		// realkey starts as the caller's array and is replaced only in the RC4 branch. The
		// modified flag records that replacement, so the finally block wipes only the copy made
		// here and never the caller's key.
		byte[] realkey = key;
		String javaName = null;
		String cipherName = null;
		java.security.spec.AlgorithmParameterSpec spec = null;
		byte[] iv = null;
		boolean modified = false;
		
		if (oid.equals("1.3.14.3.2.7")) {
			javaName = "DES/CBC/PKCS5Padding";
			cipherName = "DES";
			iv = getIV(algorithm);
			spec = new javax.crypto.spec.IvParameterSpec(iv);
		} else if (oid.equals("1.2.840.113549.3.7")) {
			// Checking the length before building the Cipher makes a wrong size fail with a clear
			// message rather than an InvalidKeyException.
			if (key.length != 24) {
				throw new PkiException("3des's key length must be 24");
			}
			javaName = "DESede/CBC/PKCS5Padding";
			cipherName = "DESede";
			iv = getIV(algorithm);
			spec = new javax.crypto.spec.IvParameterSpec(iv);
		} else if (oid.equals("2.16.840.1.101.3.4.1.2")) {
			if (key.length != 16) {
				throw new PkiException("aes-128's key length must be 16");
			}
			// The three AES branches share one transformation, so the key length checked in each
			// branch is what makes the cipher run with the key size that its OID names.
			javaName = "AES/CBC/PKCS5Padding";
			cipherName = "AES";
			iv = getIV(algorithm);
			spec = new javax.crypto.spec.IvParameterSpec(iv);
		} else if (oid.equals("2.16.840.1.101.3.4.1.22")) {
			if (key.length != 24) {
				throw new PkiException("aes-192's key length must be 24");
			}
			javaName = "AES/CBC/PKCS5Padding";
			cipherName = "AES";
			iv = getIV(algorithm);
			spec = new javax.crypto.spec.IvParameterSpec(iv);
		} else if (oid.equals("2.16.840.1.101.3.4.1.42")) {
			if (key.length != 32) {
				throw new PkiException("aes-256's key length must be 32");
			}
			javaName = "AES/CBC/PKCS5Padding";
			cipherName = "AES";
			iv = getIV(algorithm);
			spec = new javax.crypto.spec.IvParameterSpec(iv);
		} else if (oid.equals("1.2.840.113549.3.2")) {
			javaName = "RC2/CBC/PKCS5Padding";
			cipherName = "RC2";
			ASN1Object abstractparam = algorithm.getParam();
			if (!(abstractparam instanceof Sequence)) {
				throw new PkiException("bad rc2 algorithm param");
			}
			// The effective key bits and the IV both come from this parameter sequence, which is
			// why RC2 does not use getIV.
			RC2CBCParameter param = new RC2CBCParameter(
					(Sequence) abstractparam);
			int effectivekeybits = param.getEffectiveKeyBits();
			iv = param.getIV();
			spec = new javax.crypto.spec.RC2ParameterSpec(effectivekeybits, iv);
		} else if (oid.equals("1.2.840.113549.3.4")) {
			javaName = "RC4";
			cipherName = "RC4";
			ASN1Object abstractparam = algorithm.getParam();
			// Example: a 5-byte key with an 11-byte octet string parameter yields a 16-byte key,
			// with the caller's bytes first.
			if (abstractparam instanceof OctetString) {
				// the octet string parameter is appended to the key
				byte[] _key = ((OctetString) abstractparam).getValue();
				realkey = new byte[key.length + _key.length];
				System.arraycopy(key, 0, realkey, 0, key.length);
				System.arraycopy(_key, 0, realkey, key.length, _key.length);
				modified = true;
			} else if (!(abstractparam instanceof Null)) {
				throw new PkiException("bad rc4 algorithm param");
			}
		} else if (oid.equals("1.3.6.1.4.1.18760.8.1")) {
			javaName = "SM1/CBC/PKCS5Padding";
			cipherName = "SM1";
			iv = getIV(algorithm);
			spec = new javax.crypto.spec.IvParameterSpec(iv);
		} else if (oid.equals("1.3.6.1.4.1.18760.8.2")) {
			javaName = "SSF33/CBC/PKCS5Padding";
			cipherName = "SSF33";
			iv = getIV(algorithm);
			spec = new javax.crypto.spec.IvParameterSpec(iv);
		} else if (oid.equals("1.3.6.1.4.1.18760.8.3")) {
			javaName = "SM4/CBC/PKCS5Padding";
			cipherName = "SM4";
			iv = getIV(algorithm);
			spec = new javax.crypto.spec.IvParameterSpec(iv);
		} else {
			throw new PkiException("unknown algorithm");
		}
		// The spec stays null only for RC4, and in that case the cipher is initialised with the
		// key alone.
		try {
			Cipher cipher;
			if ( this.cipherProvider != null ) {
				cipher = Cipher.getInstance(javaName, cipherProvider);
			} else {
				cipher = Cipher.getInstance(javaName);
			}
			if (isEncrypt) {
				if (spec == null) {
					cipher.init(Cipher.ENCRYPT_MODE,
							new javax.crypto.spec.SecretKeySpec(realkey, cipherName));
				} else {
					cipher.init(Cipher.ENCRYPT_MODE,
							new javax.crypto.spec.SecretKeySpec(realkey, cipherName),
							spec);
				}
			} else {
				if (spec == null) {
					cipher.init(Cipher.DECRYPT_MODE,
							new javax.crypto.spec.SecretKeySpec(realkey, cipherName));
				} else {
					cipher.init(Cipher.DECRYPT_MODE,
							new javax.crypto.spec.SecretKeySpec(realkey, cipherName),
							spec);
				}
			}
			return cipher.doFinal(buffer, offset, len);
		} catch (NoSuchAlgorithmException e) {
			throw new PkiException("NoSuchAlgorithmException: "
					+ e.getMessage());
		} catch (InvalidKeyException e) {
			throw new PkiException("InvalidKeyException: " + e.getMessage());
		} catch (NoSuchPaddingException e) {
			throw new PkiException("NoSuchPaddingException: " + e.getMessage());
		} catch (IllegalBlockSizeException e) {
			throw new PkiException("IllegalBlockSizeException: "
					+ e.getMessage());
		} catch (BadPaddingException e) {
			throw new PkiException("BadPaddingException: " + e.getMessage());
		} catch (NoSuchProviderException e) {
			throw new PkiException("NoSuchProviderException: " + e.getMessage());
		} catch (InvalidAlgorithmParameterException e) {
			throw new PkiException("InvalidAlgorithmParameterException: "
					+ e.getMessage());
		} finally {
			if (modified) {
				Arrays.fill(realkey, (byte) 0);
			}
		}
	}

	/**
	 * The parameter may already be decoded as an OCTET STRING, or it may be an undecoded value
	 * that is re-read as one. A missing parameter or one of any other type is rejected.
	 */
	private byte[] getIV(AlgorithmIdentifier algorithm) throws PkiException {
		ASN1Object abstractparam = algorithm.getParam();
		if (abstractparam instanceof OctetString) {
			return ((OctetString) abstractparam).getValue();
		}
		if (abstractparam instanceof Unknown) {
			OctetString param = (OctetString) abstractparam.to(OctetStringType
					.getInstance());
			return param.getValue();
		}
		throw new PkiException("bad algorithm param");
	}
}
