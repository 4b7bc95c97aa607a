/*
 * Parses a DER OCSPResponse with Bouncy Castle, keeping the status and, when responseBytes is
 * present, its type OID and the inner response octets. Any parse error becomes PkiException.
 * Callers check getStatus, then read getResponse, which throws when the response carried no bytes.
 */
package net.belrerix.pki.encoding.asn1.pki.ocsp;

import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

import net.belrerix.pki.PkiException;

/**
 * OCSPResponse ::= SEQUENCE { responseStatus ENUMERATED, responseBytes [0] EXPLICIT SEQUENCE {
 * responseType OBJECT IDENTIFIER, response OCTET STRING } OPTIONAL }
 */
public final class OCSPResponse {
	private final int status;
	private final String responseType;
	private final byte[] response;

	public OCSPResponse(byte[] encode) throws PkiException {
		try {
			ASN1Sequence seq = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(encode));
			// intValueExact throws for a value that does not fit an int, and that error is wrapped
			// below.
			status = ASN1Enumerated.getInstance(seq.getObjectAt(0)).intValueExact();
			if (seq.size() > 1) {
				// The [0] is EXPLICIT, so true tells Bouncy Castle to unwrap the tag before
				// reading the inner sequence.
				ASN1Sequence bytes = ASN1Sequence.getInstance((ASN1TaggedObject) seq.getObjectAt(1), true);
				responseType = ASN1ObjectIdentifier.getInstance(bytes.getObjectAt(0)).getId();
				response = ASN1OctetString.getInstance(bytes.getObjectAt(1)).getOctets();
			} else {
				// Non-successful responses usually carry only a status, which gives an empty type
				// and null bytes.
				responseType = "";
				response = null;
			}
		} catch (Exception e) {
			// This catch covers malformed DER, wrong element types and a missing element alike.
			throw new PkiException("bad OCSPResponse: " + e.getMessage(), e);
		}
	}

	/**
	 * @return 0 successful, 1 malformedRequest, 2 internalError, 3 tryLater, 5 sigRequired, 6
	 *         unauthorized
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @return the object identifier of the response type, or "" without response bytes
	 */
	public String getResponseType() {
		return responseType;
	}

	public byte[] getResponse() throws PkiException {
		// A null response marks a missing responseBytes.
		if (response == null) {
			throw new PkiException("OCSP response has no response bytes");
		}
		return response;
	}
}
