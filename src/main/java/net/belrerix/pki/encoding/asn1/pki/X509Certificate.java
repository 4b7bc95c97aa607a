/*
 * Decodes a DER certificate with the registered Certificate type and keeps only tbsCertificate.
 * The getters read its fields by name and wrap each field in a new checked object on every call.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1Object;
import net.belrerix.pki.encoding.asn1.ASN1TypeManager;
import net.belrerix.pki.encoding.asn1.Sequence;
import net.belrerix.pki.encoding.asn1.SequenceOf;
import net.belrerix.pki.encoding.asn1.SequenceType;

/**
 * An X.509 certificate decoded with the SDK's ASN.1 types (RFC 5280).
 */
public final class X509Certificate {
	private static final SequenceType type = (SequenceType) ASN1TypeManager.getInstance().get("Certificate");
	private final Sequence tbs;

	public X509Certificate(byte[] encode) throws PkiException {
		Sequence cert = (Sequence) ASN1Object.decode(encode, type);
		// The outer signature fields are not kept; every getter reads from tbsCertificate.
		this.tbs = (Sequence) cert.get("tbsCertificate");
	}

	/**
	 * @return the content octets of the serial number INTEGER
	 */
	public byte[] getSerialNumber() {
		// These content octets are the two's-complement INTEGER value, which is the form CertID
		// turns back into a number.
		return ((net.belrerix.pki.encoding.asn1.Integer) tbs.get("serialNumber")).getContentEncode();
	}

	public Name getSubject() throws PkiException {
		return new Name((SequenceOf) tbs.get("subject"));
	}

	public SubjectPublicKeyInfo getSubjectPublicKeyInfo() throws PkiException {
		return new SubjectPublicKeyInfo((Sequence) tbs.get("subjectPublicKeyInfo"));
	}
}
