/*
 * Holds a certificate's issuer bytes, its serial number bytes and their DER encoding. The
 * certificate constructor builds the encoding with a native encoder; the other constructor is
 * filled from a native handle.
 */
package net.belrerix.pki.asn1;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.Util;

public class IssuerAndSerialNumber {
	private byte[] issuer;
	private byte[] serialNumber;
	/**
	 * Computed once in the certificate constructor; encode returns this array itself.
	 */
	private byte[] encode;
	static {
		Util.loadJNI();
	}

	public IssuerAndSerialNumber(Certificate cert) throws PkiException {
		// attribute 53: issuer, attribute 33: serial number (hex encoded)
		String hexIssuer = cert.getAttribute(53);
		// The hex attribute strings are decoded to raw bytes before derEncode combines issuer and
		// serial into one encoding.
		this.issuer = Util.HexDecode(hexIssuer);
		String hexSerial = cert
				.getAttribute(33);
		this.serialNumber = Util.HexDecode(hexSerial);
		this.encode = derEncode(this.issuer, this.serialNumber);
	}

	IssuerAndSerialNumber(long hIssuerAndSerialNumber) throws PkiException {
		init(hIssuerAndSerialNumber);
	}

	public byte[] getIssuer() {
		return issuer;
	}

	public byte[] getSerialNumber() {
		return serialNumber;
	}

	public byte[] encode() {
		return encode;
	}

	private native void init(long hIssuerAndSerialNumber);

	private static native byte[] derEncode(byte[] issuer, byte[] serialNumber);
}
