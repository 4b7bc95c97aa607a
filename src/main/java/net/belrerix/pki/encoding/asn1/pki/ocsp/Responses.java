/*
 * Wraps the responses sequence of a verified BasicOCSPResponse for indexed reading.
 */
package net.belrerix.pki.encoding.asn1.pki.ocsp;

import org.bouncycastle.asn1.ASN1Sequence;

/**
 * responses SEQUENCE OF SingleResponse
 */
public final class Responses {
	private final ASN1Sequence list;

	Responses(ASN1Sequence list) {
		this.list = list;
	}

	public int size() {
		return list.size();
	}

	public SingleResponse get(int index) {
		// Each call wraps the element at index in a fresh SingleResponse.
		return new SingleResponse(ASN1Sequence.getInstance(list.getObjectAt(index)));
	}
}
