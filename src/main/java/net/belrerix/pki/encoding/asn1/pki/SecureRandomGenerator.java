/*
 * Contract that returns the requested number of random octets.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;

/**
 * Makes random octets.
 */
public interface SecureRandomGenerator {
	byte[] generate(int length) throws PkiException;
}
