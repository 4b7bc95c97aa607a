/*
 * Declares certificate enrolment on a device: generating and deleting key pairs, building a
 * PKCS#10 request and its signer, and installing or deleting issued certificates, including a
 * signing and encryption pair with a supplied encryption key pair.
 */
package net.belrerix.pki;

/**
 * Certificate enrolment on a device: key pairs, requests and installing the issued certificates.
 */
public interface ICertReq {
	String generateKeyPair(int keyPairType) throws PkiException;

	void deleteKeyPair(String keyPairName) throws PkiException;

	byte[] generatePKCS10CertReq(String subjectName, String challengePassword, int hashAlg, Object param) throws PkiException;

	ICertReqSignHash getCertReqSignHashObject(String keyPairName) throws PkiException;

	void installCert(Certificate cert) throws PkiException;

	void installCert(Certificate signCert, Certificate encCert, int encKeyPairType, byte[] encKeyPair) throws PkiException;

	void installEncCert(byte[] encCert, int encKeyPairType, byte[] encKeyPair) throws PkiException;

	void deleteCert(Certificate cert) throws PkiException;
}
