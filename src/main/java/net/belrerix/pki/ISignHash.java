package net.belrerix.pki;

/**
 * Signs a digest with the private key of a certificate.
 */
public interface ISignHash {
	/**
	 * @param padding algorithm parameter (e.g. the SM2 signer id), may be null
	 */
	byte[] sign(Certificate cert, int hashAlgo, Object padding, byte[] digest) throws PkiException;
}
