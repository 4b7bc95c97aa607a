/*
 * Collects the request list and certificates, then builds an OCSPRequest. setRequestList must be
 * called before build, or build throws.
 */
package net.belrerix.pki.encoding.asn1.pki.ocsp;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERSequence;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.pki.X509Certificate;

/**
 * Builds an unsigned OCSPRequest (RFC 6960).
 */
public final class OCSPRequestBuilder {
	private RequestList requestList;
	private final List<X509Certificate> certs = new ArrayList<X509Certificate>();

	public void setRequestList(RequestList requestList) {
		this.requestList = requestList;
	}

	/**
	 * Certificates travel with the request's signature; an unsigned request carries none.
	 */
	public void addCert(X509Certificate cert) {
		certs.add(cert);
	}

	public OCSPRequest build() throws PkiException {
		if (requestList == null) {
			throw new PkiException("no request list");
		}
		// tbsRequest holds only requestList: version takes its DEFAULT, and requestorName and
		// extensions are absent. The outer sequence has no optionalSignature.
		DERSequence tbsRequest = new DERSequence(new ASN1Encodable[] {requestList.toASN1()});
		return new OCSPRequest(new DERSequence(new ASN1Encodable[] {tbsRequest}));
	}
}
