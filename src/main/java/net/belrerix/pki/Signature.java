/*
 * Collects data in memory and, on sign or verify, hashes it once and signs or checks the digest.
 * The constructors give three modes: a key pair signs locally through BouncyCastle, a public key
 * verifies, and an ISignHash callback signs while the certificate's public key verifies. SM2
 * hashes Z and the data with SM3 and signs through the ECC classes; RSA signs a DigestInfo with
 * NONEwithRSA; DSA and ECDSA sign the bare hash. Each sign or verify empties the buffer, so the
 * next one starts with no data.
 */
package net.belrerix.pki;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;

import net.belrerix.pki.algorithm.SM3;
import net.belrerix.pki.algorithm.ecc.Curve;
import net.belrerix.pki.algorithm.ecc.ECCKeyPair;
import net.belrerix.pki.algorithm.ecc.ECCPublicKey;
import net.belrerix.pki.algorithm.ecc.ECCSignature;
import net.belrerix.pki.encoding.asn1.pki.JCESecureRandomGenerator;

/**
 * Signs with a key pair or an {@link ISignHash}, or verifies with a public key. The algorithm is a
 * signature number (1 MD5withRSA, 2 SHA1withRSA, 4 SHA256withRSA, 18 SHA256withECDSA, 25
 * SM3withSM2 ...). SM3withSM2 hashes Z (default signer id) and the data.
 */
public class Signature implements Freeable {
	private static final byte[] SM2_DEFAULT_ID = "1234567812345678".getBytes();
	/**
	 * Signature number; each constructor checks it with JceAlgorithms.signHash before storing it.
	 */
	private final int algo;
	private KeyPair keyPair;
	/**
	 * Set only by the public-key and ISignHash constructors, so an instance built from a key pair
	 * cannot verify.
	 */
	private java.security.PublicKey publicKey;
	private ISignHash signer;
	private Certificate cert;
	private Object param;
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();

	public Signature(int algo, KeyPair keyPair) throws PkiException {
		JceAlgorithms.signHash(algo);
		this.algo = algo;
		// An unpooled copy, so this object holds the key without sharing the caller's pool state.
		this.keyPair = keyPair.dup();
	}

	public Signature(int algo, PublicKey publicKey) throws PkiException {
		JceAlgorithms.signHash(algo);
		this.algo = algo;
		this.publicKey = toJce(publicKey.encode());
	}

	/**
	 * Hashes here and has the digest signed by the signer with the certificate's key.
	 */
	public Signature(ISignHash signer, Certificate cert, int algo, Object param) throws PkiException {
		JceAlgorithms.signHash(algo);
		this.algo = algo;
		this.signer = signer;
		this.cert = cert.dup();
		this.publicKey = cert.toX509Certificate().getPublicKey();
		this.param = param;
	}

	private static java.security.PublicKey toJce(byte[] spki) throws PkiException {
		try {
			String oid = org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(spki).getAlgorithm().getAlgorithm().getId();
			// The algorithm OID picks the factory: rsaEncryption gives RSA, the DSA OID gives DSA,
			// and any other OID, SM2 included, is parsed as EC.
			String alg = oid.equals("1.2.840.113549.1.1.1") ? "RSA" : oid.equals("1.2.840.10040.4.1") ? "DSA" : "EC";
			return KeyFactory.getInstance(alg, JceAlgorithms.BC).generatePublic(new X509EncodedKeySpec(spki));
		} catch (Exception e) {
			throw new PkiException("bad public key: " + e.getMessage(), e);
		}
	}

	public void update(byte[] in, int offset, int length) {
		data.write(in, offset, length);
	}

	public byte[] sign() throws PkiException {
		return signHash(hashData());
	}

	public boolean verify(byte[] signature) throws PkiException {
		return verifyHash(hashData(), signature);
	}

	private boolean isSM2() throws PkiException {
		return "SM2".equals(JceAlgorithms.signKeyFamily(algo));
	}

	private byte[] hashData() throws PkiException {
		// The buffer is drained before hashing, so even a failing hash leaves no old data for the
		// next call.
		byte[] m = data.toByteArray();
		data.reset();
		if (isSM2()) {
			SM3 sm3 = new SM3();
			// SM2 digest = SM3(Z || M), where Z comes from the public key, either parsed or
			// derived from the private key.
			sm3.update(sm2PublicKey().computeZ());
			sm3.update(m);
			return sm3.doFinal();
		}
		return JceAlgorithms.digest(JceAlgorithms.signHash(algo), m);
	}

	private ECCPublicKey sm2PublicKey() throws PkiException {
		ECCPublicKey key;
		if (publicKey != null) {
			// Re-parses the public point from its uncompressed encoding on the SM2 curve; a null
			// result throws below.
			key = ECCPublicKey.Parse(Curve.getSM2Curve(), ((ECPublicKey) publicKey).getQ().getEncoded(false));
		} else {
			key = sm2KeyPair().getPublicKey();
		}
		if (key == null) {
			throw new PkiException("bad sm2 public key");
		}
		return key;
	}

	private ECCKeyPair sm2KeyPair() throws PkiException {
		// Rebuilds the SM2 key pair from the private scalar d; a null result throws below.
		ECCKeyPair kp = ECCKeyPair.getKeyPair(Curve.getSM2Curve(), ((ECPrivateKey) keyPair.getPrivateKey()).getD());
		if (kp == null) {
			throw new PkiException("bad sm2 private key");
		}
		return kp;
	}

	// RSA signs the DER DigestInfo of the hash
	private byte[] signInput(byte[] hash) throws PkiException {
		if (!"RSA".equals(JceAlgorithms.signKeyFamily(algo))) {
			return hash;
		}
		// E.g. for 4 the hash is SHA256, so the DER DigestInfo holds the SHA-256 OID with NULL
		// parameters and the 32-byte hash; NONEwithRSA then pads and signs exactly these bytes.
		ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(JceAlgorithms.hashOid(JceAlgorithms.signHash(algo)));
		try {
			return new DigestInfo(new AlgorithmIdentifier(oid, DERNull.INSTANCE), hash).getEncoded(ASN1Encoding.DER);
		} catch (java.io.IOException e) {
			throw new PkiException(e.getMessage(), e);
		}
	}

	private String rawAlgorithm() throws PkiException {
		// The hash is already computed, so the JCA algorithm hashes nothing: NONEwithRSA,
		// NONEwithDSA or NONEwithECDSA.
		return "NONEwith" + JceAlgorithms.signKeyFamily(algo);
	}

	public byte[] signHash(byte[] hash) throws PkiException {
		if (signer != null) {
			// The callback gets the certificate, the signature number, the parameter and the
			// prepared input: a DigestInfo for RSA and the bare hash otherwise, including SM2's
			// Z-prefixed hash.
			return signer.sign(cert, algo, param, signInput(hash));
		}
		// Only the key-pair constructor sets keyPair, so a public-key-only instance cannot sign.
		if (keyPair == null) {
			throw new PkiException("no private key to sign with");
		}
		if (isSM2()) {
			// SM2 signs with fresh randomness from the JCE generator, so two signatures over the
			// same hash differ.
			ECCSignature s = sm2KeyPair().SM2SignHash(hash, JCESecureRandomGenerator.getInstance());
			if (s == null) {
				throw new PkiException("sm2 sign fail");
			}
			return s.encode();
		}
		try {
			java.security.Signature s = java.security.Signature.getInstance(rawAlgorithm(), JceAlgorithms.BC);
			s.initSign(keyPair.getPrivateKey());
			s.update(signInput(hash));
			return s.sign();
		} catch (Exception e) {
			throw new PkiException("sign fail: " + e.getMessage(), e);
		}
	}

	public boolean verifyHash(byte[] hash, byte[] signature) throws PkiException {
		if (publicKey == null) {
			throw new PkiException("no public key to verify with");
		}
		if (isSM2()) {
			ECCSignature s = ECCSignature.parse(signature);
			// A signature that fails to parse counts as not verified instead of raising an error.
			return s != null && sm2PublicKey().SM2VerifyHash(hash, s);
		}
		try {
			java.security.Signature s = java.security.Signature.getInstance(rawAlgorithm(), JceAlgorithms.BC);
			s.initVerify(publicKey);
			s.update(signInput(hash));
			return s.verify(signature);
		} catch (java.security.SignatureException e) {
			return false;
		} catch (Exception e) {
			throw new PkiException("verify fail: " + e.getMessage(), e);
		}
	}

	public void free() {
		// Only the buffered data is dropped; the key references stay.
		data.reset();
	}
}
