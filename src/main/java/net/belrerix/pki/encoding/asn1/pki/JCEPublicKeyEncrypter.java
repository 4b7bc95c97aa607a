/*
 * Encrypts data to a library PublicKey through the JCA. It re-encodes the key as
 * SubjectPublicKeyInfo, turns it into a JCA key with a KeyFactory, and runs a Cipher whose
 * transformation comes from the OID table at the bottom. For SM2, when the JCA lacks the algorithm
 * or rejects the key or its encoding, it falls back to the library's own ECC code. Optional
 * provider names choose the KeyFactory and Cipher providers, and null means the default search.
 */
package net.belrerix.pki.encoding.asn1.pki;

import java.security.KeyFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.algorithm.ecc.Curve;
import net.belrerix.pki.encoding.asn1.BitString;

public final class JCEPublicKeyEncrypter implements PublicKeyEncrypter {
	private String keyFactoryProvider=null;
	private String cipherProvider=null;
	
	public JCEPublicKeyEncrypter() {
		
	}
	
	public JCEPublicKeyEncrypter(String cipherProvider, String keyFactoryProvider){
		this.cipherProvider=cipherProvider;
		this.keyFactoryProvider=keyFactoryProvider;
	}

	@Override
	public byte[] encrypt(PublicKey pk, AlgorithmIdentifier algid, byte[] input, int offset, int len) throws PkiException {
		
		String oid=algid.getOid();
		String jceKeyAlgorithmName = getJCEPublicKeyAlgorithm(oid);
		if(jceKeyAlgorithmName==null){
			throw new PkiException("unknown public key encrypt algorithm "+oid);
		}
		
		try {
			// The DER SubjectPublicKeyInfo is the encoding X509EncodedKeySpec takes, so a
			// KeyFactory can rebuild the key without knowing the library's key classes.
			X509EncodedKeySpec ks=new X509EncodedKeySpec(pk.toSubjectPublicKeyInfo().getASN1Object().encode());
			java.security.PublicKey jcePK;
			// The KeyFactory algorithm comes from the key itself through JCEVerifier, not from the
			// cipher OID; an unrecognised key type stops here.
			String pktype=JCEVerifier.getKeyType(pk);
			if(pktype==null){
				throw new PkiException("unknown publick key");
			}
			KeyFactory kf;
			if(keyFactoryProvider!=null){
				kf=KeyFactory.getInstance(pktype, keyFactoryProvider);
			}else{
				kf=KeyFactory.getInstance(pktype);
			}
			jcePK=kf.generatePublic(ks);
			
			Cipher cp;
			if(cipherProvider!=null){
				cp = Cipher.getInstance(jceKeyAlgorithmName, cipherProvider);
			}else{
				cp = Cipher.getInstance(jceKeyAlgorithmName);
			}
			cp.init(Cipher.ENCRYPT_MODE, jcePK);
	        return cp.doFinal(input, offset, len);
		} catch (java.security.NoSuchAlgorithmException e) {
			// The SM2 fallback is taken for three failures: no such algorithm, invalid key, and
			// invalid key spec. Padding, block-size and provider errors are rethrown even for SM2.
			if ("SM2/ECB/NoPadding".equals(jceKeyAlgorithmName)) {
				return sm2Encrypt(pk, input, offset, len);
			}
			throw new PkiException("NoSuchAlgorithmException: "+e.getMessage());
		} catch (java.security.InvalidKeyException e) {
			if ("SM2/ECB/NoPadding".equals(jceKeyAlgorithmName)) {
				return sm2Encrypt(pk, input, offset, len);
			}
			throw new PkiException("InvalidKeyException: "+e.getMessage());
		} catch (NoSuchPaddingException e) {
			throw new PkiException("NoSuchPaddingException: "+e.getMessage());
		} catch (IllegalBlockSizeException e) {
			throw new PkiException("IllegalBlockSizeException: "+e.getMessage());
		} catch (BadPaddingException e) {
			throw new PkiException("BadPaddingException: "+e.getMessage());
		} catch (java.security.NoSuchProviderException e) {
			throw new PkiException("NoSuchProviderException: "+e.getMessage());
		} catch (InvalidKeySpecException e) {
			if ("SM2/ECB/NoPadding".equals(jceKeyAlgorithmName)) {
				return sm2Encrypt(pk, input, offset, len);
			}
			throw new PkiException("InvalidKeySpecException: "+e.getMessage());
		}
	}

	/**
	 * Parses the raw subject public key bytes as a point on the SM2 curve and encrypts with the
	 * library's SM2, drawing randomness from the shared JCESecureRandomGenerator; the result is
	 * the SM2Cipher encoding.
	 */
	private byte[] sm2Encrypt(PublicKey pk, byte[] input, int offset, int len) throws PkiException {
		BitString pkBS = pk.toSubjectPublicKeyInfo().getSubjectPublicKey();
		// A BIT STRING with unused bits is not a whole-byte key encoding, so it is refused before
		// parsing.
		if (pkBS.getUnusedBits() != 0 ) {
			throw new PkiException("bad sm2 public key");
		}

		net.belrerix.pki.algorithm.ecc.ECCPublicKey ecckey = net.belrerix.pki.algorithm.ecc.ECCPublicKey.Parse(Curve.getSM2Curve(), pkBS.getValue());
		if (ecckey == null) {
			throw new PkiException("bad sm2 public key");
		}

		// Copies only the requested slice, since SM2Encrypt takes a whole array; the copy is
		// zeroed straight after, whether or not encryption succeeded.
		byte[] in = new byte[len];
		System.arraycopy(input, offset, in, 0, len);
		net.belrerix.pki.algorithm.ecc.SM2Cipher cipher = ecckey.SM2Encrypt(in, JCESecureRandomGenerator.getInstance());
		Arrays.fill(in, (byte)0);

		if (cipher == null) {
			throw new PkiException("sm2 encrypt fail");
		}

		return cipher.encode();
	}

	/**
	 * 获取公钥算法的JCA名称
	 */
	static String getJCEPublicKeyAlgorithm(String oid) {
		// Only two OIDs are known; any other returns null, which both this encrypter and the
		// private-key decrypter turn into an "unknown public key encrypt algorithm" error.
		if(oid.equals("1.2.840.113549.1.1.1")){
			return "RSA/ECB/PKCS1Padding";
		}
		if(oid.equals("1.2.156.10197.1.301.3")){
			return "SM2/ECB/NoPadding";
		}
		return null;
	}
}
