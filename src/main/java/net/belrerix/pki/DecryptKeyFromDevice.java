/*
 * Decrypts envelope key material with a private key on one device, choosing the key whose
 * certificate matches the recipient identifier given by type and data. The search order is: each
 * key pair by index and each of its certificates, then each certificate in device.otherCerts with
 * a key pair loaded for it. The first non-null result wins, and a duplicate of the matching
 * certificate is kept for getDecryptCertificate. Any PkiException during the search turns into a
 * null result, while other exceptions are rethrown as PkiException. The object holds its own
 * duplicate of the device, and free releases it together with the kept certificate.
 */
package net.belrerix.pki;

import java.util.Iterator;

class DecryptKeyFromDevice implements Freeable,IEnvelopedDataDecryptKey{
	private Device device = null;
	private Certificate decryptCert = null;
	DecryptKeyFromDevice(Device device)throws PkiException {
		// The duplicate belongs to this object and is released in free(), apart from the caller's
		// reference.
		this.device = device.dup();
	}
	@Override
	public byte[] decrypt(int type, byte[] data ,int algo ,Object additionalData, byte[] encryptedData)
			throws PkiException {
		// The device stays locked for the whole search. Unlocking is done in finally, and unlock
		// errors are ignored so they cannot replace the result or the original exception.
		device.lock();
		try{
			// A null result, or a PkiException swallowed below, falls through to the final return
			// null, meaning no usable key was found.
			byte[] result = decrypt(device, type, data, algo, additionalData, encryptedData);
			if(result != null)
				return result;
			
		}catch(PkiException e){
			// 解密失败时返回null
		}catch(Exception e){
			// Errors from the Exception-throwing helpers, such as a ClassCastException from a
			// wrong additionalData type, are rethrown as PkiException with only the message.
			throw new PkiException(e.getMessage());
		}finally{
			try{
				device.unlock();
			}catch(PkiException e){};
		}
		return null;
	}

	private byte[] decrypt(Device device, int type, byte[] data ,int algo ,Object additionalData, byte[] encryptedData)
			throws Exception {
		try {
			// 查找证书绑定的私钥进行解密
			int keyPairCount = device.getKeyPairCount();
			// First pass: each pair is freed in finally whether or not it decrypted, so no pair
			// outlives one iteration.
			for (int i = 0; i < keyPairCount; i++) {
				KeyPair pair = device.getKeyPair(i);
				if (pair == null) {
					continue;
				}
				try {
					byte[] result = decrypt(device, pair, type, data ,algo,additionalData, encryptedData);
					if (result != null) {
						return result;
					}
				} finally {
					if (pair != null){
						pair.free();
					}
				}
			}

			// 查找其他证书进行解密
			Iterator<Certificate> iterator = device.otherCerts.iterator();
			// Second pass: a key pair is looked up for each extra certificate. A lookup error or a
			// null pair means that certificate has no private key here, so it is skipped.
			while (iterator.hasNext()) { // 遍历所有证书
				Certificate certificate = iterator.next();
				KeyPair pair;
				try {
					pair = device.getKeyPair(certificate); // 动态载入匹配的私钥
				} catch (PkiException e) {
					continue;
				}
				if (pair == null) { // 判断是否存在对应私钥
					continue;
				}
				try {
					byte[] result = decrypt(device, pair, certificate, type,
						data ,algo,additionalData, encryptedData);
					if (result != null) {
						try {
							this.decryptCert = certificate.dup();
							return result;
						} catch (PkiException e) {
							throw new Exception(e.getMessage());
						}
					}
				} finally {
					pair.free();
				}
			}
		} catch (PkiException e) {
		}
		return null;
	}

	private byte[] decrypt(Device device, KeyPair pair, int type, byte[] data ,int algo ,Object additionalData, byte[] encryptedData)
			throws Exception {
		try {
			int certCount = pair.getCertificateCount();
			// Each certificate taken from the pair is freed after its attempt; only the duplicate
			// saved in decryptCert survives.
			for (int i = 0; i < certCount; i++) {
				Certificate certificate = pair.getCertificate(i);
				if (certificate == null) {
					continue; 
				}
				try{
					byte[] result = decrypt(device, pair, certificate, type, data ,algo,additionalData, encryptedData);
					if (result != null) {
						try {
							this.decryptCert = certificate.dup();
							return result;
						} catch (PkiException e) {
							throw new Exception(e.getMessage());
						}
					}
				}finally{
					if(certificate != null)
						certificate.free();
				}
			}
		} catch (PkiException e) {
		}
		return null;
	}

	private byte[] decrypt(Device device, KeyPair pair,
			Certificate certificate, int type, byte[] data ,int algo ,Object additionalData,
			byte[] encryptedData) throws Exception {
		// Only the certificate matching the recipient identifier is tried; a mismatch returns null
		// so the caller moves on to the next candidate.
		if (!certificate.match(type, data)) {
			return null;
		}	
		try {
			// 校验此私钥的用户口令
			device.forceVerifyUserPwd("数字信封解密");
			// Branches by algorithm code. 64 passes the data through Util.decodeSM2Cipher first,
			// 16 decrypts it as is, and 32 uses RSA-OAEP with additionalData as an RSAOAEPParam.
			// The two large codes perform key agreement with the peer key carried in
			// additionalData. Any other code throws.
			if (algo == 64) {
				byte[] cipher = Util.decodeSM2Cipher(encryptedData);
				return pair.decrypt(algo, cipher);
			} else if (algo == 16) {
				return pair.decrypt(algo, encryptedData);
			} else if (algo == 32) {
				return pair.rsaOaepDecrypt((RSAOAEPParam)additionalData, encryptedData);
			} else if (algo == 1610612736 || algo == 805306368) {
				// For key agreement, additionalData must be the peer's raw public key bytes. They
				// are wrapped into SubjectPublicKeyInfo with this pair's curve before import;
				// 1610612736 then uses ecCDH and 805306368 uses ecDH.
				byte[] spki = Util.newSubjectPublicKeyInfoEncode(pair.getECCCurve(), (byte[])additionalData);
				// 导入对端公钥
				PublicKey peerPublicKey = device.importSubjectPublicKeyInfo(spki);
				if(peerPublicKey == null)
					throw new Exception("keyagreement fail,import public key fail");
				try {
					if (algo == 1610612736) 
						return pair.ecCDH(peerPublicKey);
					else if (algo == 805306368)
						return pair.ecDH(peerPublicKey);
				} finally {
					// The imported peer key is freed even when the key agreement throws.
					peerPublicKey.free();
				}
			} else {
				throw new Exception("unknown public key encrypt algo " + algo);
			}
		} catch (PkiException e) {
			throw new Exception(e.getMessage());
		}
		return null;
	}

	@Override
	public Certificate getDecryptCertificate() throws PkiException {
		// The saved certificate is null until a decryption succeeds. Each call returns a new dup
		// that the caller must free.
		if (this.decryptCert == null)
			return null;
		else
			return this.decryptCert.dup();
	}

	@Override
	public void free() {
		device.free();
		if(decryptCert != null)
			decryptCert.free();
	}
}
