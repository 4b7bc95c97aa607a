/*
 * Draws random bytes from the pseudo device, which is fetched once at construction and released by
 * free, so one generator serves many generate calls.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.Device;
import net.belrerix.pki.Freeable;
import net.belrerix.pki.PkiException;

/**
 * Secure random generator backed by the software device
 */
public final class BelrerixSecureRandomGenerator implements Freeable, SecureRandomGenerator {
	private Device device;

	public BelrerixSecureRandomGenerator() throws PkiException {
		device = Device.getPseudoDevice();
		if (device == null) {
			throw new PkiException("get software device fail");
		}
	}

	public byte[] generate(int length) throws PkiException {
		return device.generateRandom(length);
	}

	public void free() {
		device.free();
	}
}
