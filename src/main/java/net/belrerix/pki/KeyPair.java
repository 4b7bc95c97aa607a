/*
 * Holds one private key as a JCA PrivateKey together with its certificates, and runs the
 * private-key operations on it through BouncyCastle: RSA PKCS#1 v1.5 and OAEP decryption, SM2
 * decryption, and ECDH key agreement. A key pair can be attached to a pool with setPool; free then
 * hands its proxy back to that pool, while forceFree detaches it so free does nothing. findKeyPair
 * opens a device, checks the password, takes the key pair and releases the device again.
 */
package net.belrerix.pki;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import javax.crypto.KeyAgreement;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.jce.interfaces.ECPrivateKey;

/**
 * A private key of a device with its certificates.
 */
public class KeyPair implements Freeable {
	private final String name;
	private final int type;
	private final PrivateKey privateKey;
	private final List<Certificate> certs;
	/**
	 * Creation or last-use time in milliseconds, refreshed by updateTime and read by getTime.
	 */
	private long time;
	/**
	 * Both stay null until setPool; while null, free has no effect.
	 */
	private KeyPairPool pool;
	private KeyPairProxy proxy;

	KeyPair(String name, int type, PrivateKey privateKey, List<Certificate> certs) {
		this.name = name;
		this.type = type;
		this.privateKey = privateKey;
		this.certs = certs;
		this.time = System.currentTimeMillis();
	}

	/**
	 * Opens the device, verifies its password and looks up the key pair.
	 *
	 * @return the key pair, or null when the device, the password or the key pair fails
	 */
	static KeyPair findKeyPair(int deviceType, String deviceSn, int deviceFlag, String pwd, int keypairType, String keypairLabel) throws PkiException {
		// The finally releases the device on every path, including the successful one; the key
		// pair is taken from it before that happens.
		Device device = Device.findDevice(deviceType, deviceSn, deviceFlag);
		if (device == null) {
			return null;
		}
		try {
			// Role 1 with the given password; a failed check returns null instead of throwing.
			if (!device.verifyPwd(1, pwd)) {
				return null;
			}
			return device.findKeyPair(keypairType, keypairLabel);
		} finally {
			device.forceFree();
		}
	}

	String getName() {
		return name;
	}

	int getType() {
		return type;
	}

	PrivateKey getPrivateKey() {
		return privateKey;
	}

	List<Certificate> certificates() {
		return certs;
	}

	public KeyPair dup() {
		// A new object sharing the same key and certificate list, but with no pool or proxy and a
		// fresh time, so freeing the copy never returns anything to a pool.
		return new KeyPair(name, type, privateKey, certs);
	}

	/**
	 * A pooled key pair goes back to its pool.
	 */
	public void free() {
		// Without setPool, or after forceFree, this does nothing.
		if (pool != null) {
			pool.put(proxy);
		}
	}

	void forceFree() {
		pool = null;
		proxy = null;
	}

	long getTime() {
		return time;
	}

	void updateTime() {
		time = System.currentTimeMillis();
	}

	void setPool(KeyPairPool pool, KeyPairProxy proxy) {
		this.pool = pool;
		this.proxy = proxy;
	}

	public int getCertificateCount() {
		return certs.size();
	}

	public Certificate getCertificate(int index) throws PkiException {
		// Returns a copy of the stored certificate; an index outside 0 to count-1 throws
		// IndexOutOfBoundsException from List.get.
		return certs.get(index).dup();
	}

	/**
	 * @return the curve: 1 P-192, 2 P-224, 3 P-256, 4 P-384, 5 P-521, 6 WAPI, 7 SM2
	 */
	public int getECCCurve() throws PkiException {
		// Maps the key pair type to the curve number listed above; RSA and any other non-ECC type
		// throw.
		switch (type) {
		case GeneralDevice.KEYPAIR_TYPE_SM2: return 7;
		case GeneralDevice.KEYPAIR_TYPE_P192: return 1;
		case GeneralDevice.KEYPAIR_TYPE_P224: return 2;
		case GeneralDevice.KEYPAIR_TYPE_P256: return 3;
		case GeneralDevice.KEYPAIR_TYPE_P384: return 4;
		case GeneralDevice.KEYPAIR_TYPE_P521: return 5;
		case GeneralDevice.KEYPAIR_TYPE_WAPI: return 6;
		default: throw new PkiException("not an ECC key pair");
		}
	}

	public byte[] decrypt(int algo, byte[] data) throws PkiException {
		return decrypt(algo, data, 0, data.length);
	}

	/**
	 * @param algo 16 RSA PKCS#1 v1.5; 64 SM2 (data C1 || C3 || C2)
	 */
	public byte[] decrypt(int algo, byte[] data, int off, int len) throws PkiException {
		try {
			// Any algorithm other than 16 or 64 skips both branches and reaches the unsupported
			// error after the try.
			if (algo == 16) {
				javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding", JceAlgorithms.BC);
				c.init(javax.crypto.Cipher.DECRYPT_MODE, privateKey);
				return c.doFinal(data, off, len);
			}
			if (algo == 64) {
				// The SM2 path needs a BouncyCastle EC private key; another key class fails the
				// cast, which is wrapped as decrypt fail like any engine error.
				ECPrivateKey key = (ECPrivateKey) privateKey;
				org.bouncycastle.jce.spec.ECParameterSpec p = key.getParameters();
				// The ciphertext must be laid out as C1 || C3 || C2; data in another order does
				// not decrypt.
				SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
				engine.init(false, new ECPrivateKeyParameters(key.getD(), new ECDomainParameters(p.getCurve(), p.getG(), p.getN(), p.getH())));
				return engine.processBlock(data, off, len);
			}
		} catch (Exception e) {
			throw new PkiException("decrypt fail: " + e.getMessage(), e);
		}
		throw new PkiException("unsupported public key encrypt algorithm " + algo);
	}

	public byte[] rsaOaepDecrypt(RSAOAEPParam param, byte[] data) throws PkiException {
		try {
			String hash = JceAlgorithms.hashName(param.getHashAlgo());
			// A null label becomes an empty one; the OAEP and MGF1 hash numbers go through
			// hashName, and an unsupported one is rethrown unchanged by the first catch instead of
			// being wrapped.
			OAEPParameterSpec spec = new OAEPParameterSpec(hash, "MGF1",
					new MGF1ParameterSpec(JceAlgorithms.hashName(param.getMGFAlgo())),
					new PSource.PSpecified(param.getLabel() == null ? new byte[0] : param.getLabel()));
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("RSA/NONE/OAEPPadding", JceAlgorithms.BC);
			c.init(javax.crypto.Cipher.DECRYPT_MODE, privateKey, spec);
			return c.doFinal(data);
		} catch (PkiException e) {
			throw e;
		} catch (Exception e) {
			throw new PkiException("decrypt fail: " + e.getMessage(), e);
		}
	}

	public byte[] ecDH(PublicKey peer) throws PkiException {
		return agree("ECDH", peer);
	}

	/**
	 * ECDH with cofactor multiplication.
	 */
	public byte[] ecCDH(PublicKey peer) throws PkiException {
		return agree("ECCDH", peer);
	}

	private byte[] agree(String algorithm, PublicKey peer) throws PkiException {
		try {
			// The peer key is re-parsed from its SubjectPublicKeyInfo encoding as an EC key, so a
			// non-EC peer fails here and is wrapped as key agreement fail.
			java.security.PublicKey peerKey = KeyFactory.getInstance("EC", JceAlgorithms.BC).generatePublic(new X509EncodedKeySpec(peer.encode()));
			KeyAgreement ka = KeyAgreement.getInstance(algorithm, JceAlgorithms.BC);
			ka.init(privateKey);
			ka.doPhase(peerKey, true);
			// Returns the raw shared secret; no key derivation is applied.
			return ka.generateSecret();
		} catch (Exception e) {
			throw new PkiException("key agreement fail: " + e.getMessage(), e);
		}
	}
}
