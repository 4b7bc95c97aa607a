package net.belrerix.pki.encoding.asn1.pki;

/**
 * A certificate with the signer and the decrypter of its private key (either may be null).
 */
public final class X509CertificateAndPrivateKey {
	private final X509Certificate certificate;
	private final Signable signer;
	private final PrivateKeyDecrypter privateKeyDecrypter;

	public X509CertificateAndPrivateKey(X509Certificate certificate, Signable signer, PrivateKeyDecrypter privateKeyDecrypter) {
		this.certificate = certificate;
		this.signer = signer;
		this.privateKeyDecrypter = privateKeyDecrypter;
	}

	public Signable getSigner() {
		return signer;
	}

	public PrivateKeyDecrypter getPrivateKeyDecrypter() {
		return privateKeyDecrypter;
	}
}
