/*
 * Requests an RFC 3161 time-stamp token over HTTP. The HTTP implementation, hash algorithm and
 * data are set first, then getTimeStamp hashes the data, posts a DER TimeStampReq and keeps the
 * token from a granted reply for getTimeStampToken. A failing call leaves any token from an
 * earlier call in place.
 */
package net.belrerix.pki.encoding.asn1.pki.tsp;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.pki.AlgorithmIdentifier;
import net.belrerix.pki.encoding.asn1.pki.IHttp;
import net.belrerix.pki.encoding.asn1.pki.JCEHasher;

/**
 * Gets a time-stamp token for data from a time-stamp authority over HTTP (RFC 3161).
 */
public final class HttpGetTimeStamp {
	private IHttp http;
	private AlgorithmIdentifier hashAlgorithm;
	private byte[] data;
	private byte[] token;

	public void setHttpImplement(IHttp http) {
		this.http = http;
	}

	public void setHashAlgorithm(AlgorithmIdentifier hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
	}

	/**
	 * @param data the data whose hash is time-stamped
	 */
	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * Sends the TimeStampReq and keeps the token of a granted TimeStampResp.
	 */
	public void getTimeStamp(String url) throws PkiException {
		if (http == null || hashAlgorithm == null || data == null) {
			throw new PkiException("http, hash algorithm and data must be set");
		}
		// The whole of data is hashed, and only the hash is sent.
		byte[] hash = new JCEHasher().hash(hashAlgorithm, data, 0, data.length);
		try {
			ASN1Encodable imprint = new DERSequence(new ASN1Encodable[] {
					ASN1Primitive.fromByteArray(hashAlgorithm.getASN1Object().encode()), new DEROctetString(hash)});
			// The request holds version 1, messageImprint and certReq TRUE, so the authority
			// includes its certificate in the token.
			byte[] req = new DERSequence(new ASN1Encodable[] {new ASN1Integer(1), imprint, ASN1Boolean.TRUE}).getEncoded(ASN1Encoding.DER);
			byte[] resp = http.postData(url, "application/timestamp-query", req, 0, req.length);
			ASN1Sequence seq = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(resp));
			// The first element is PKIStatusInfo, whose first field is the status. Both 0
			// (granted) and 1 (granted with modifications) are accepted, and the token must be
			// present.
			int status = ASN1Integer.getInstance(ASN1Sequence.getInstance(seq.getObjectAt(0)).getObjectAt(0)).intValueExact();
			if ((status != 0 && status != 1) || seq.size() < 2) {
				throw new PkiException("time stamp not granted, status " + status);
			}
			// The token element is re-encoded as DER octets.
			token = seq.getObjectAt(1).toASN1Primitive().getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new PkiException("time stamp request fail: " + e.getMessage(), e);
		} catch (RuntimeException e) {
			// Bouncy Castle reports unexpected structure with runtime exceptions, which are
			// wrapped here.
			throw new PkiException("bad time stamp response: " + e.getMessage(), e);
		}
	}

	/**
	 * @return the token (a ContentInfo holding a SignedData of a TSTInfo)
	 */
	public byte[] getTimeStampToken() throws PkiException {
		// The token is null until a getTimeStamp call has succeeded.
		if (token == null) {
			throw new PkiException("no time stamp token");
		}
		return token;
	}
}
