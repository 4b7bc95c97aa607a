/*
 * Holds a built OCSPRequest sequence and turns it into DER octets on demand.
 */
package net.belrerix.pki.encoding.asn1.pki.ocsp;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERSequence;

import net.belrerix.pki.PkiException;

/**
 * OCSPRequest ::= SEQUENCE { tbsRequest TBSRequest, optionalSignature [0] EXPLICIT Signature OPTIONAL }
 */
public final class OCSPRequest {
	private final DERSequence value;

	OCSPRequest(DERSequence value) {
		this.value = value;
	}

	public byte[] derEncode() throws PkiException {
		try {
			// Each call encodes the held sequence afresh; a Bouncy Castle IOException becomes
			// PkiException.
			return value.getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new PkiException(e.getMessage(), e);
		}
	}
}
