/*
 * Identifies a recipient either by issuer and serial number or by subject key identifier, and type
 * selects which field is in use. It can be built from either value, from a certificate, or from a
 * native handle. encode returns the stored IssuerAndSerialNumber encoding for
 * ISSUER_AND_SERIALNUMBER and otherwise asks native code to encode the subject key identifier.
 */
package net.belrerix.pki.asn1;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.Util;

public class RecipientIdentifier {
	public static final int ISSUER_AND_SERIALNUMBER = 1;
	public static final int SUBJECT_KEY_IDENTIFIER = 2;
	/**
	 * The public constructors set it to 1 or 2; on the handle path only native init can set it.
	 */
	private int type;
	private IssuerAndSerialNumber issuerAndSerialNumber;
	private byte[] subjectKeyIdentifier;
	static {
		Util.loadJNI();
	}

	public RecipientIdentifier(IssuerAndSerialNumber issuerAndSerialNumber) {
		this.type = ISSUER_AND_SERIALNUMBER;
		this.issuerAndSerialNumber = issuerAndSerialNumber;
	}

	public RecipientIdentifier(byte[] subjectKeyIdentifier) {
		this.type = SUBJECT_KEY_IDENTIFIER;
		this.subjectKeyIdentifier = subjectKeyIdentifier;
	}

	/**
	 * A type other than the two constants throws. For SUBJECT_KEY_IDENTIFIER, a null or empty
	 * attribute throws instead of giving an empty identifier.
	 */
	public RecipientIdentifier(int type, Certificate cert) throws PkiException {
		this.type = type;
		if (ISSUER_AND_SERIALNUMBER == type) {
			this.issuerAndSerialNumber = new IssuerAndSerialNumber(cert);
		} else if (SUBJECT_KEY_IDENTIFIER == type) {
			// attribute 66: subject key identifier (hex encoded)
			String pszSki = cert
					.getAttribute(66);
			if ((null == pszSki) || (0 == pszSki.length())) {
				throw new PkiException("no subject key id in cert");
			}
			this.subjectKeyIdentifier = Util.HexDecode(pszSki);
		} else {
			throw new PkiException("bad type");
		}
	}

	RecipientIdentifier(long hRecipientIdentifier) throws PkiException {
		// The returned IssuerAndSerialNumber handle is used only when type is
		// ISSUER_AND_SERIALNUMBER after init.
		long hIssuerAndSerialNumber = init(hRecipientIdentifier);
		if (ISSUER_AND_SERIALNUMBER == this.type) {
			this.issuerAndSerialNumber = new IssuerAndSerialNumber(
					hIssuerAndSerialNumber);
		}
	}

	public int getType() {
		return this.type;
	}

	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		// Each getter returns null when type names the other kind of identifier.
		if (ISSUER_AND_SERIALNUMBER == this.type) {
			return this.issuerAndSerialNumber;
		}
		return null;
	}

	public byte[] getSubjectKeyIdentifier() {
		if (SUBJECT_KEY_IDENTIFIER == this.type) {
			return this.subjectKeyIdentifier;
		}
		return null;
	}

	public byte[] encode() throws PkiException {
		if (ISSUER_AND_SERIALNUMBER == this.type) {
			return this.issuerAndSerialNumber.encode();
		} else {
			return encode(this.subjectKeyIdentifier);
		}
	}

	private native long init(long hRecipientIdentifier);

	private static native byte[] encode(byte[] subjectKeyIdentifier);
}
