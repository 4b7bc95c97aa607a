package net.belrerix.pki;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Maps the SDK's algorithm numbers to JCA names; the work is done by BouncyCastle.
 */
final class JceAlgorithms {
	static final Provider BC = new BouncyCastleProvider();

	private JceAlgorithms() {
	}

	/**
	 * @param algo a hash number of {@link Hash}
	 */
	static String hashName(int algo) throws PkiException {
		switch (algo) {
		case Hash.MD5: return "MD5";
		case Hash.SHA1: return "SHA-1";
		case Hash.SHA224: return "SHA-224";
		case Hash.SHA256: return "SHA-256";
		case Hash.SHA384: return "SHA-384";
		case Hash.SHA512: return "SHA-512";
		case Hash.SM3: return "SM3";
		case Hash.SHA512_224: return "SHA-512/224";
		case Hash.SHA512_256: return "SHA-512/256";
		case Hash.SHA3_224: return "SHA3-224";
		case Hash.SHA3_256: return "SHA3-256";
		case Hash.SHA3_384: return "SHA3-384";
		case Hash.SHA3_512: return "SHA3-512";
		default: throw new PkiException("unsupported hash algorithm " + algo);
		}
	}

	static byte[] digest(int hashAlgo, byte[] data) throws PkiException {
		try {
			return java.security.MessageDigest.getInstance(hashName(hashAlgo), BC).digest(data);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new PkiException(e.getMessage(), e);
		}
	}

	/**
	 * @param algo a signature number (1 MD5withRSA ... 25 SM3withSM2 ...)
	 * @return the hash number that the signature algorithm uses
	 */
	static int signHash(int algo) throws PkiException {
		switch (algo) {
		case 1: return Hash.MD5;
		case 2: case 13: case 16: return Hash.SHA1;
		case 3: case 14: case 17: return Hash.SHA224;
		case 4: case 15: case 18: return Hash.SHA256;
		case 5: case 19: return Hash.SHA384;
		case 6: case 20: return Hash.SHA512;
		case 25: case 31: return Hash.SM3;
		case 34: return Hash.SHA512_224;
		case 35: return Hash.SHA512_256;
		case 36: case 40: return Hash.SHA3_224;
		case 37: case 41: return Hash.SHA3_256;
		case 38: case 42: return Hash.SHA3_384;
		case 39: case 43: return Hash.SHA3_512;
		default: throw new PkiException("unsupported signature algorithm " + algo);
		}
	}

	/**
	 * @return "RSA", "DSA", "ECDSA" or "SM2": the key family of a signature number
	 */
	static String signKeyFamily(int algo) throws PkiException {
		signHash(algo);
		if (algo == 25) return "SM2";
		if (algo >= 13 && algo <= 15) return "DSA";
		if ((algo >= 16 && algo <= 20) || algo >= 40) return "ECDSA";
		return "RSA";
	}

	static String signName(int algo) throws PkiException {
		if (algo == 25) return "SM3withSM2";
		String h = hashName(signHash(algo));
		if (h.startsWith("SHA-")) h = "SHA" + h.substring(4);
		if (h.startsWith("SHA512/")) h = "SHA512(" + h.substring(7) + ")";
		return h + "with" + signKeyFamily(algo);
	}
}
