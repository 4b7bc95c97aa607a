/*
 * Translates the SDK's integer hash and signature numbers into JCA names and hash OIDs, and
 * computes digests through the one BouncyCastle provider held here. hashOid and hashAlgo are
 * inverse over the thirteen listed hashes. signHash doubles as the validity check for a signature
 * number: signKeyFamily and the Signature and SignedData code call it first, so a number it does
 * not list throws PkiException before any work is done.
 */
package net.belrerix.pki;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Maps the SDK's algorithm numbers to JCA names; the work is done by BouncyCastle.
 */
final class JceAlgorithms {
	/**
	 * One provider object passed explicitly to each getInstance call in these classes, so the
	 * shown lookups do not need it registered with java.security.Security.
	 */
	static final Provider BC = new BouncyCastleProvider();

	/**
	 * Not instantiable; every member is static.
	 */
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

	/**
	 * Each supported hash number maps to its standard digest OID; hashAlgo reverses this table.
	 */
	static String hashOid(int algo) throws PkiException {
		switch (algo) {
		case Hash.MD5: return "1.2.840.113549.2.5";
		case Hash.SHA1: return "1.3.14.3.2.26";
		case Hash.SHA224: return "2.16.840.1.101.3.4.2.4";
		case Hash.SHA256: return "2.16.840.1.101.3.4.2.1";
		case Hash.SHA384: return "2.16.840.1.101.3.4.2.2";
		case Hash.SHA512: return "2.16.840.1.101.3.4.2.3";
		case Hash.SHA512_224: return "2.16.840.1.101.3.4.2.5";
		case Hash.SHA512_256: return "2.16.840.1.101.3.4.2.6";
		case Hash.SHA3_224: return "2.16.840.1.101.3.4.2.7";
		case Hash.SHA3_256: return "2.16.840.1.101.3.4.2.8";
		case Hash.SHA3_384: return "2.16.840.1.101.3.4.2.9";
		case Hash.SHA3_512: return "2.16.840.1.101.3.4.2.10";
		case Hash.SM3: return "1.2.156.10197.1.401";
		default: throw new PkiException("unsupported hash algorithm " + algo);
		}
	}

	/**
	 * @return the hash number of a hash algorithm identifier
	 */
	static int hashAlgo(String oid) throws PkiException {
		// Reverse lookup that runs every supported number through hashOid, e.g.
		// "2.16.840.1.101.3.4.2.1" matches at SHA256; an OID string not in the table throws after
		// the loop.
		int[] algos = {Hash.MD5, Hash.SHA1, Hash.SHA224, Hash.SHA256, Hash.SHA384, Hash.SHA512, Hash.SHA512_224, Hash.SHA512_256,
				Hash.SHA3_224, Hash.SHA3_256, Hash.SHA3_384, Hash.SHA3_512, Hash.SM3};
		for (int a : algos) {
			if (hashOid(a).equals(oid)) {
				return a;
			}
		}
		throw new PkiException("unsupported hash algorithm " + oid);
	}

	static byte[] digest(int hashAlgo, byte[] data) throws PkiException {
		try {
			// A fresh MessageDigest per call, so no digest state is shared between calls; an
			// unknown number throws from hashName before the lookup.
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
		// Several signature numbers share a hash, e.g. 4, 15 and 18 all give SHA256 and differ
		// only in key family, which signKeyFamily decides.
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
		// Called only for its check, so an unsupported number throws here instead of falling
		// through to "RSA".
		signHash(algo);
		if (algo == 25) return "SM2";
		if (algo >= 13 && algo <= 15) return "DSA";
		// Worked through: 18 passes the check, is not 25 and not 13 to 15, lies in 16 to 20 and
		// gives "ECDSA"; 4 reaches the last line and gives "RSA"; 40 and above give "ECDSA".
		if ((algo >= 16 && algo <= 20) || algo >= 40) return "ECDSA";
		return "RSA";
	}
}
