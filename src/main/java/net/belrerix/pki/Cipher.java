/*
 * Wraps a JCE cipher from the JceAlgorithms.BC provider behind an algorithm code. The constructor
 * maps the code to a JCE name, and the setters store the key, IV, padding and RC2 effective bits.
 * init builds the transformation from these and starts the JCE cipher. After that, either update
 * then doFinal stream the data, or cipher processes one buffer; calling any of them before init
 * throws. free wipes the key copy and drops the JCE cipher, so init has to run again before more
 * data.
 */
package net.belrerix.pki;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A symmetric cipher: 0x800000 DES-CBC, 0x1000000 3DES-CBC, 0x1800000 RC4, 0x2000000 RC2-CBC,
 * 0x2800000 AES-CBC. Padding 1 is none; otherwise PKCS#5.
 */
public class Cipher implements Freeable {
	private final String name;
	/**
	 * Holds a clone made in setKey, so free zeroes only this copy and later changes to the
	 * caller's array have no effect.
	 */
	private byte[] key;
	private byte[] iv;
	/**
	 * Only the value 1 selects NoPadding; this default and any other value give PKCS5Padding.
	 */
	private int padding = 2;
	/**
	 * Zero means the effective bits come from the key length.
	 */
	private int effectiveKeyBits;
	private javax.crypto.Cipher cipher;

	public Cipher(int algo) throws PkiException {
		switch (algo) {
		case 0x800000: name = "DES"; break;
		case 0x1000000: name = "DESede"; break;
		case 0x1800000: name = "ARC4"; break;
		case 0x2000000: name = "RC2"; break;
		case 0x2800000: name = "AES"; break;
		default: throw new UnsupportedException("unsupported cipher algorithm " + algo);
		}
	}

	public void setKey(byte[] key) {
		this.key = key.clone();
	}

	public void setIV(byte[] iv) {
		this.iv = iv.clone();
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public void setEffectiveKeyBits(int bits) {
		this.effectiveKeyBits = bits;
	}

	public void init(boolean encrypt) throws PkiException {
		if (key == null) {
			throw new PkiException("no cipher key");
		}
		try {
			String transformation = name;
			AlgorithmParameterSpec spec = null;
			if (!name.equals("ARC4")) {
				// With no IV the mode is ECB, not CBC. ARC4 skips this step and takes neither a
				// mode nor padding.
				transformation += (iv == null ? "/ECB/" : "/CBC/") + (padding == 1 ? "NoPadding" : "PKCS5Padding");
				if (name.equals("RC2")) {
					// Zero or negative effective bits fall back to the key length, so a 16-byte
					// key gives 128.
					int bits = effectiveKeyBits > 0 ? effectiveKeyBits : key.length * 8;
					spec = iv == null ? new RC2ParameterSpec(bits) : new RC2ParameterSpec(bits, iv);
				} else if (iv != null) {
					spec = new IvParameterSpec(iv);
				}
			}
			cipher = javax.crypto.Cipher.getInstance(transformation, JceAlgorithms.BC);
			int mode = encrypt ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE;
			cipher.init(mode, new SecretKeySpec(key, name), spec);
		} catch (Exception e) {
			throw new PkiException("cipher init fail: " + e.getMessage(), e);
		}
	}

	private javax.crypto.Cipher started() throws PkiException {
		if (cipher == null) {
			throw new PkiException("cipher not initialized");
		}
		return cipher;
	}

	public byte[] update(byte[] data) throws PkiException {
		byte[] out = started().update(data);
		// JCE update returns null when no output is ready yet; callers get an empty array instead.
		return out == null ? new byte[0] : out;
	}

	public byte[] doFinal() throws PkiException {
		try {
			return started().doFinal();
		} catch (Exception e) {
			throw new PkiException("cipher fail: " + e.getMessage(), e);
		}
	}

	/**
	 * Ciphers the whole data at once.
	 */
	public byte[] cipher(byte[] data, int offset, int length) throws PkiException {
		try {
			return started().doFinal(data, offset, length);
		} catch (Exception e) {
			throw new PkiException("cipher fail: " + e.getMessage(), e);
		}
	}

	public void free() {
		if (key != null) {
			java.util.Arrays.fill(key, (byte) 0);
		}
		cipher = null;
	}
}
