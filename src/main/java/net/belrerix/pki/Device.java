package net.belrerix.pki;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * A key device. The pseudo device (type 0) is a software token in memory: it does hashing,
 * ciphers and random numbers, and keeps the key pairs imported into it. No hardware device is
 * attached on this platform, so no other type is found.
 */
public class Device extends GeneralDevice {
	private static final int PSEUDO_TYPE = 0;
	private static final Token PSEUDO = new Token(PSEUDO_TYPE, "pseudo");
	private static final Map<java.lang.Integer, String> initStrings = new HashMap<java.lang.Integer, String>();
	private static final SecureRandom random = new SecureRandom();

	/**
	 * The state of a token, shared by every Device object that has it open.
	 */
	private static final class Token {
		final int type;
		final String sn;
		final List<KeyPair> keyPairs = new ArrayList<KeyPair>();
		final List<Certificate> otherCerts = new ArrayList<Certificate>();
		final ReentrantLock lock = new ReentrantLock();
		String typeName = "Pseudo Device";
		String pwd;

		Token(int type, String sn) {
			this.type = type;
			this.sn = sn;
		}
	}

	private final Token token;
	/**
	 * Certificates of the device whose key pairs are loaded on demand by getKeyPair(Certificate).
	 */
	final List<Certificate> otherCerts;
	private IVerifyPwd verifyPwdUI;
	private boolean alwaysVerifyPassword;
	private boolean pwdVerified;
	private long time = System.currentTimeMillis();
	private DevicePool pool;
	private DeviceProxy proxy;

	private Device(Token token) {
		this.token = token;
		this.otherCerts = token.otherCerts;
	}

	public static Device getPseudoDevice() {
		return new Device(PSEUDO);
	}

	/**
	 * @return the device, or null when no such device is attached
	 */
	public static Device findDevice(int type, String sn, int flag) {
		if (type == PSEUDO_TYPE && (sn == null || sn.length() == 0 || sn.equals(PSEUDO.sn))) {
			return new Device(PSEUDO);
		}
		return null;
	}

	/**
	 * Sets the string that a device provider of the type is started with.
	 */
	public static void setInitString(int type, String initString) {
		synchronized (initStrings) {
			initStrings.put(type, initString);
		}
	}

	/**
	 * @return the devices of a type that are attached
	 */
	static List<Device> findDevices(int type) {
		List<Device> list = new ArrayList<Device>();
		Device d = findDevice(type, null, 0);
		if (d != null) {
			list.add(d);
		}
		return list;
	}

	public Device dup() {
		Device d = new Device(token);
		d.verifyPwdUI = verifyPwdUI;
		d.alwaysVerifyPassword = alwaysVerifyPassword;
		d.pwdVerified = pwdVerified;
		return d;
	}

	/**
	 * A pooled device goes back to its pool.
	 */
	public void free() {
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

	void setPool(DevicePool pool, DeviceProxy proxy) {
		this.pool = pool;
		this.proxy = proxy;
	}

	public void lock() throws PkiException {
		token.lock.lock();
	}

	public void unlock() throws PkiException {
		if (!token.lock.isHeldByCurrentThread()) {
			throw new PkiException("device not locked");
		}
		token.lock.unlock();
	}

	public void setAlwaysVerifyPassword(boolean always) {
		this.alwaysVerifyPassword = always;
	}

	/**
	 * Asks the password UI for the user password unless it was verified already (always when
	 * setAlwaysVerifyPassword(true)). A token without a password asks nothing.
	 */
	public void forceVerifyUserPwd(String prompt) throws PkiException {
		if (token.pwd == null || (pwdVerified && !alwaysVerifyPassword)) {
			return;
		}
		if (verifyPwdUI == null || verifyPwdUI.verifyPwd(this, 1, prompt) != 1) {
			throw new PkiException("user password not verified");
		}
		pwdVerified = true;
	}

	@Override
	public String getTypeName() {
		return token.typeName;
	}

	@Override
	public void setTypeName(String name) {
		token.typeName = name;
	}

	@Override
	public String getId() {
		return token.type + "#" + token.sn;
	}

	@Override
	public void setVerifyPwdUIObject(IVerifyPwd verifyPwdUI) {
		this.verifyPwdUI = verifyPwdUI;
	}

	@Override
	public List<String> getKeyPairNames() {
		List<String> names = new ArrayList<String>();
		synchronized (token) {
			for (KeyPair kp : token.keyPairs) {
				names.add(kp.getName());
			}
		}
		return names;
	}

	private KeyPair keyPairNamed(String name) throws PkiException {
		synchronized (token) {
			for (KeyPair kp : token.keyPairs) {
				if (kp.getName().equals(name)) {
					return kp;
				}
			}
		}
		throw new NonExistentException("no key pair " + name);
	}

	@Override
	public String getKeyPairName(Certificate cert) throws PkiException {
		KeyPair kp = getKeyPair(cert);
		if (kp == null) {
			throw new NonExistentException("no key pair of the certificate");
		}
		return kp.getName();
	}

	@Override
	public int getKeyPairType(String keyPairName) throws PkiException {
		return keyPairNamed(keyPairName).getType();
	}

	@Override
	public int getKeyPairBits(String keyPairName) throws PkiException {
		KeyPair kp = keyPairNamed(keyPairName);
		PrivateKey key = kp.getPrivateKey();
		if (key instanceof java.security.interfaces.RSAKey) {
			return ((java.security.interfaces.RSAKey) key).getModulus().bitLength();
		}
		if (key instanceof java.security.interfaces.ECKey) {
			return ((java.security.interfaces.ECKey) key).getParams().getCurve().getField().getFieldSize();
		}
		if (key instanceof java.security.interfaces.DSAKey) {
			return ((java.security.interfaces.DSAKey) key).getParams().getP().bitLength();
		}
		if (key instanceof javax.crypto.interfaces.DHKey) {
			return ((javax.crypto.interfaces.DHKey) key).getParams().getP().bitLength();
		}
		throw new PkiException("unknown key pair");
	}

	@Override
	public ISignHash getSignHashObject() throws PkiException {
		return new SignFromDevice(this);
	}

	@Override
	public Signature getSignatureObjectForSign(Certificate cert, int algo, Object param) throws PkiException {
		KeyPair kp = getKeyPair(cert);
		if (kp == null) {
			throw new NonExistentException("no key pair of the certificate");
		}
		return new Signature(algo, kp);
	}

	@Override
	public IPrivateKeyDecrypt getPrivateKeyDecryptObject(String keyPairName) throws PkiException {
		final KeyPair kp = keyPairNamed(keyPairName);
		return new IPrivateKeyDecrypt() {
			public byte[] decrypt(int algo, Object param, byte[] data, int dataPos, int dataLen) throws PkiException {
				forceVerifyUserPwd("decrypt");
				if (param instanceof RSAOAEPParam) {
					byte[] d = new byte[dataLen];
					System.arraycopy(data, dataPos, d, 0, dataLen);
					return kp.rsaOaepDecrypt((RSAOAEPParam) param, d);
				}
				return kp.decrypt(algo, data, dataPos, dataLen);
			}
		};
	}

	@Override
	public IEnvelopedDataDecryptKey getEnvelopedDataDecryptKeyObject() throws PkiException {
		return new DecryptKeyFromDevice(this);
	}

	@Override
	public List<Certificate> getCerts(String keyPairName) throws PkiException {
		List<Certificate> list = new ArrayList<Certificate>();
		for (Certificate c : keyPairNamed(keyPairName).certificates()) {
			list.add(c.dup());
		}
		return list;
	}

	/**
	 * @return the tries left, or -1 for a token without a password
	 */
	@Override
	public int getPwdRetryNumber(int type) {
		return -1;
	}

	@Override
	public boolean verifyPwd(int type, String pwd) {
		boolean ok = token.pwd == null || token.pwd.equals(pwd);
		pwdVerified = ok;
		return ok;
	}

	@Override
	public boolean changePwd(int type, String oldPwd, String newPwd) {
		if (!verifyPwd(type, oldPwd)) {
			return false;
		}
		token.pwd = newPwd;
		return true;
	}

	@Override
	public boolean unlockPwd(int type, String pwdUnlockPwd, String newPwd) throws PkiException {
		throw new UnsupportedException("the device has no administrator password");
	}

	public int getKeyPairCount() {
		synchronized (token) {
			return token.keyPairs.size();
		}
	}

	public KeyPair getKeyPair(int index) {
		synchronized (token) {
			return token.keyPairs.get(index).dup();
		}
	}

	/**
	 * @return the key pair holding the certificate, or null
	 */
	public KeyPair getKeyPair(Certificate cert) throws PkiException {
		byte[] der = cert.derEncode();
		synchronized (token) {
			for (KeyPair kp : token.keyPairs) {
				for (Certificate c : kp.certificates()) {
					if (java.util.Arrays.equals(c.derEncode(), der)) {
						return kp.dup();
					}
				}
			}
		}
		return null;
	}

	/**
	 * @return the key pair, or null
	 */
	public KeyPair findKeyPair(int type, String name) {
		synchronized (token) {
			for (KeyPair kp : token.keyPairs) {
				if (kp.getType() == type && kp.getName().equals(name)) {
					return kp.dup();
				}
			}
		}
		return null;
	}

	/**
	 * @param encode the private key as PKCS#8 PrivateKeyInfo, or for RSA as PKCS#1 RSAPrivateKey
	 */
	public KeyPair importKeyPair(int type, String name, byte[] encode) throws PkiException {
		PrivateKey key;
		try {
			byte[] pkcs8 = encode;
			if (type == KEYPAIR_TYPE_RSA) {
				try {
					PrivateKeyInfo.getInstance(encode);
				} catch (RuntimeException notPkcs8) {
					pkcs8 = new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
							RSAPrivateKey.getInstance(encode)).getEncoded();
				}
			}
			String alg = type == KEYPAIR_TYPE_RSA ? "RSA" : type == KEYPAIR_TYPE_DSA ? "DSA" : type == KEYPAIR_TYPE_DH ? "DH" : "EC";
			key = KeyFactory.getInstance(alg, JceAlgorithms.BC).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
		} catch (Exception e) {
			throw new PkiException("bad private key: " + e.getMessage(), e);
		}
		KeyPair kp = new KeyPair(name, type, key, new ArrayList<Certificate>());
		synchronized (token) {
			token.keyPairs.add(kp);
		}
		return kp.dup();
	}

	/**
	 * {@link PublicKey} objects are made by the native crypto library, which is not on this
	 * platform: the import fails.
	 *
	 * @return the public key, or null if the import fails
	 */
	public PublicKey importPublicKey(byte[] encode) {
		return null;
	}

	/**
	 * The native crypto library imports the SubjectPublicKeyInfo and keeps the key.
	 *
	 * @return the public key, or null if the import fails
	 */
	public PublicKey importSubjectPublicKeyInfo(byte[] encode) {
		Util.loadJNI();
		long h = newPublicKey(encode);
		if (h == 0L) {
			return null;
		}
		try {
			return new PublicKey(h);
		} catch (PkiException e) {
			PublicKey.freePublicKey(h);
			return null;
		}
	}

	/** @return the library's handle of the imported key, 0 if it can't be imported */
	private static native long newPublicKey(byte[] subjectPublicKeyInfo);

	public byte[] generateRandom(int length) {
		byte[] b = new byte[length];
		random.nextBytes(b);
		return b;
	}

	public Cipher newCipher(int algo) throws PkiException {
		return new Cipher(algo);
	}

	public Hash newHash(int algo) throws PkiException {
		return new Hash(algo);
	}
}
