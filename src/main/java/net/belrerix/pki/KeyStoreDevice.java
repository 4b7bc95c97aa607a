/*
 * Finds the private key that belongs to a certificate in a java.security.KeyStore, locating the
 * entry's alias by certificate match and reading the key with the single password given at
 * construction.
 */
package net.belrerix.pki;

import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;

/**
 * The private keys of a java.security.KeyStore.
 */
final class KeyStoreDevice {
	private final KeyStore keyStore;
	private final char[] password;

	KeyStoreDevice(KeyStore keyStore, String password) {
		this.keyStore = keyStore;
		// The password is kept as a char array for each getKey call; a null password throws
		// NullPointerException here.
		this.password = password.toCharArray();
	}

	/**
	 * @return the private key of the certificate, or null
	 */
	PrivateKey getPrivateKey(Certificate cert) throws PkiException {
		try {
			String alias = keyStore.getCertificateAlias(cert.toX509Certificate());
			if (alias == null) {
				return null;
			}
			Key key = keyStore.getKey(alias, password);
			// An alias whose entry holds some other kind of key yields null, just like a missing
			// alias.
			return key instanceof PrivateKey ? (PrivateKey) key : null;
		} catch (Exception e) {
			throw new PkiException(e.getMessage(), e);
		}
	}
}
