/*
 * Verifies a signature over a byte range with a public key, trying JCA first. The key is
 * re-encoded as a SubjectPublicKeyInfo and rebuilt by a KeyFactory chosen from its class, and the
 * Signature name comes from the alias map or the default OID table. When JCA cannot handle an
 * SM3withSM2 request, verification falls back to sm2Verify, which uses the library's own curve and
 * SM3 code. JCESigner shares getSignatureAlgorithmName, so both classes resolve OIDs the same way.
 */
package net.belrerix.pki.encoding.asn1.pki;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.BitString;

public final class JCEVerifier implements Verifible {
	/**
	 * Either provider may be null independently, and a null provider means that lookup uses the
	 * default providers.
	 */
	private String signatureProvider = null;
	private String keyFactoryProvider = null;
	private HashMap<String, String> map = new HashMap<String, String>();
	public JCEVerifier() {
	}
	public JCEVerifier(String signatureProvider, String keyFactoryProvider) {
		this.signatureProvider = signatureProvider;
		this.keyFactoryProvider = keyFactoryProvider;
	}
	public void addSignatureAlgorithmAlias(String key, String value) {
		map.put(key, value);
	}
	/**
	 * The key spec and key type are derived before the try, so an unsupported key class throws
	 * before any fallback; SM2 keys must therefore be ECCPublicKey instances to reach sm2Verify.
	 * ca is declared outside the try so the catch blocks can see which name was chosen.
	 */
	public boolean verify(PublicKey pubkey, AlgorithmIdentifier algorithm,
			byte[] buffer, int offset, int len, byte[] sign)
			throws PkiException {
		X509EncodedKeySpec keyspec = new X509EncodedKeySpec(pubkey
				.toSubjectPublicKeyInfo().getASN1Object().encode());
		String keytype = getKeyType(pubkey);
		if (keytype == null) {
			throw new PkiException("unknown publick key");
		}
		String ca = null;
		try {
			ca = getSignatureAlgorithmName(map, algorithm);
			if (ca == null) {
				throw new PkiException("unknown signature algorithm "
						+ algorithm.getOid());
			}
			KeyFactory keySpecFactory;
			if ( this.keyFactoryProvider != null ) {
				keySpecFactory = KeyFactory.getInstance(keytype,keyFactoryProvider);
			} else {
				keySpecFactory = KeyFactory.getInstance(keytype);
			}
			java.security.PublicKey pub = keySpecFactory.generatePublic(keyspec);
			Signature signer;
			if ( signatureProvider != null ) {
				signer = Signature.getInstance(ca, signatureProvider);
			}
			else {
				signer = Signature.getInstance(ca);
			}
			signer.initVerify(pub);
			signer.update(buffer, offset, len);
			// Returns false for a well-formed signature that does not match. Malformed signature
			// bytes may instead surface as a SignatureException.
			return signer.verify(sign);
		} catch (NoSuchAlgorithmException e) {
			// fall back to the built-in SM2 verification
			if ("SM3withSM2".equals(ca)) {
				return sm2Verify(pubkey, buffer, offset, len, sign);
			}
			throw new PkiException("NoSuchAlgorithmException: "
					+ e.getMessage());
		} catch (NoSuchProviderException e) {
			throw new PkiException("NoSuchProviderException: " + e.getMessage());
		} catch (InvalidKeySpecException e) {
			// The same fallback covers providers that know the SM3withSM2 name but cannot build or
			// accept the SM2 key.
			if ("SM3withSM2".equals(ca)) {
				return sm2Verify(pubkey, buffer, offset, len, sign);
			}
			throw new PkiException("InvalidKeySpecException: "
					+ e.getMessage());
		} catch (InvalidKeyException e) {
			if ("SM3withSM2".equals(ca)) {
				return sm2Verify(pubkey, buffer, offset, len, sign);
			}
			throw new PkiException("InvalidKeyException: "
					+ e.getMessage());
		} catch (SignatureException e) {
			throw new PkiException("SignatureException: " + e.getMessage());
		}
	}

	/**
	 * Hashes the Z value derived from the public key followed by the data with SM3, then checks
	 * that hash against the signature on the SM2 curve. The key's bit string must have zero unused
	 * bits before it is parsed as a point. A signature that fails to parse counts as a mismatch,
	 * not an error.
	 */
	private boolean sm2Verify(PublicKey pubkey, byte[] buffer, int offset,
			int len, byte[] sign) throws PkiException {
		BitString spk = pubkey.toSubjectPublicKeyInfo().getSubjectPublicKey();
		if (spk.getUnusedBits() != 0) {
			throw new PkiException("bad sm2 public key");
		}
		net.belrerix.pki.algorithm.ecc.ECCPublicKey eccPubkey = net.belrerix.pki.algorithm.ecc.ECCPublicKey
				.Parse(net.belrerix.pki.algorithm.ecc.Curve.getSM2Curve(), spk
						.getValue());
		if (eccPubkey == null) {
			throw new PkiException("bad sm2 public key");
		}
		net.belrerix.pki.algorithm.ecc.ECCSignature eccSign = net.belrerix.pki.algorithm.ecc.ECCSignature
				.parse(sign);
		if (eccSign == null) {
			return false;
		}
		net.belrerix.pki.algorithm.SM3 sm3 = new net.belrerix.pki.algorithm.SM3();
		sm3.update(eccPubkey.computeZ());
		sm3.update(buffer, offset, len);
		return eccPubkey.SM2VerifyHash(sm3.doFinal(), eccSign);
	}

	/**
	 * Maps the library's key classes to KeyFactory algorithm names. Any other key class gives
	 * null, which verify reports as an unknown key.
	 */
	static String getKeyType(PublicKey pubkey) {
		if (pubkey instanceof RSAPublicKey) {
			return "RSA";
		}
		if (pubkey instanceof DSAPublicKey) {
			return "DSA";
		}
		if (pubkey instanceof ECCPublicKey) {
			return "EC";
		}
		return null;
	}

	/**
	 * An entry in the caller's alias map wins over the defaults, so an OID can be redirected to a
	 * provider-specific name.
	 */
	static String getSignatureAlgorithmName(HashMap<String, String> map,
			AlgorithmIdentifier algorithm) {
		String oid = algorithm.getOid();
		String ca = map.get(oid);
		if (ca != null) {
			return ca;
		}
		return getDefaultSignatureAlgorithmName(oid);
	}

	/**
	 * An OID missing from this table is returned unchanged, so this method never returns null, and
	 * Signature.getInstance then receives the dotted OID string itself.
	 */
	private static String getDefaultSignatureAlgorithmName(String oid) {
		if (oid.equals("1.2.840.113549.1.1.5")) {
			return "SHA1withRSA";
		}
		if (oid.equals("1.2.156.10197.1.501")) {
			return "SM3withSM2";
		}
		if (oid.equals("1.2.840.113549.1.1.4")) {
			return "MD5withRSA";
		}
		if (oid.equals("1.2.840.113549.1.1.14")) {
			return "SHA224withRSA";
		}
		if (oid.equals("1.2.840.113549.1.1.11")) {
			return "SHA256withRSA";
		}
		if (oid.equals("1.2.840.113549.1.1.12")) {
			return "SHA384withRSA";
		}
		if (oid.equals("1.2.840.113549.1.1.13")) {
			return "SHA512withRSA";
		}
		if (oid.equals("1.2.840.113549.1.1.15")) {
			return "SHA512_224withRSA";
		}
		if (oid.equals("1.2.840.113549.1.1.16")) {
			return "SHA512_256withRSA";
		}
		if (oid.equals("2.16.840.1.101.3.4.3.13")) {
			return "SHA3_224withRSA";
		}
		if (oid.equals("2.16.840.1.101.3.4.3.14")) {
			return "SHA3_256withRSA";
		}
		if (oid.equals("2.16.840.1.101.3.4.3.15")) {
			return "SHA3_384withRSA";
		}
		if (oid.equals("2.16.840.1.101.3.4.3.16")) {
			return "SHA3_512withRSA";
		}
		if (oid.equals("1.2.156.10197.1.504")) {
			return "SM3withRSA";
		}
		if (oid.equals("1.2.840.113549.1.1.2")) {
			return "MD2withRSA";
		}
		if (oid.equals("1.2.840.10040.4.3")) {
			return "SHA1withDSA";
		}
		if (oid.equals("2.16.840.1.101.3.4.3.1")) {
			return "SHA224withDSA";
		}
		if (oid.equals("2.16.840.1.101.3.4.3.2")) {
			return "SHA256withDSA";
		}
		if (oid.equals("1.2.840.10045.4.1")) {
			return "SHA1withECDSA";
		}
		if (oid.equals("1.2.840.10045.4.3.1")) {
			return "SHA224withECDSA";
		}
		if (oid.equals("1.2.840.10045.4.3.2")) {
			return "SHA256withECDSA";
		}
		if (oid.equals("1.2.840.10045.4.3.3")) {
			return "SHA384withECDSA";
		}
		if (oid.equals("1.2.840.10045.4.3.4")) {
			return "SHA512withECDSA";
		}
		if (oid.equals("2.16.840.1.101.3.4.3.9")) {
			return "SHA3_224withECDSA";
		}
		if (oid.equals("2.16.840.1.101.3.4.3.10")) {
			return "SHA3_256withECDSA";
		}
		if (oid.equals("2.16.840.1.101.3.4.3.11")) {
			return "SHA3_384withECDSA";
		}
		if (oid.equals("2.16.840.1.101.3.4.3.12")) {
			return "SHA3_512withECDSA";
		}
		// A second identifier also maps to SM3withSM2, so signatures under either OID can take the
		// sm2Verify fallback in verify.
		if (oid.equals("1.2.156.10197.1.301.1")) {
			return "SM3withSM2";
		}
		return oid;
	}
}
