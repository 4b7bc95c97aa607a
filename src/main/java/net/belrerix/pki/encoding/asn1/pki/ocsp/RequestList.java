/*
 * Collects the SingleRequest values in the order they are added, for the requestList field.
 */
package net.belrerix.pki.encoding.asn1.pki.ocsp;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;

/**
 * requestList SEQUENCE OF Request
 */
public final class RequestList {
	private final ASN1EncodableVector requests = new ASN1EncodableVector();

	public void add(SingleRequest request) {
		requests.add(request.toASN1());
	}

	DERSequence toASN1() {
		// A new sequence is made on each call; with nothing added it is empty.
		return new DERSequence(requests);
	}
}
