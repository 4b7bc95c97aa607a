/*
 * Builds an OCSP Request sequence from a CertID and optional extensions, ready for RequestList.
 */
package net.belrerix.pki.encoding.asn1.pki.ocsp;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1Object;

/**
 * Request ::= SEQUENCE { reqCert CertID, singleRequestExtensions [0] EXPLICIT Extensions OPTIONAL }
 */
public final class SingleRequest {
	private final DERSequence value;

	/**
	 * @param extensions the Extensions, or null
	 */
	public SingleRequest(CertID certID, ASN1Object extensions) throws PkiException {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(certID.toASN1());
		if (extensions != null) {
			try {
				// The SDK extensions are encoded and parsed again into Bouncy Castle, then wrapped
				// as EXPLICIT [0]. With null extensions the Request holds only reqCert.
				v.add(new DERTaggedObject(true, 0, ASN1Primitive.fromByteArray(extensions.encode())));
			} catch (IOException e) {
				throw new PkiException(e.getMessage(), e);
			}
		}
		value = new DERSequence(v);
	}

	DERSequence toASN1() {
		return value;
	}
}
