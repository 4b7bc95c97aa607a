package net.belrerix.pki.encoding.asn1.pki.ocsp;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * SingleResponse ::= SEQUENCE { certID CertID, certStatus CertStatus, thisUpdate, ... }
 */
public final class SingleResponse {
	private final ASN1Sequence seq;

	SingleResponse(ASN1Sequence seq) {
		this.seq = seq;
	}

	/**
	 * @return the serial number in the certID
	 */
	public BigInteger getSerialNumber() {
		return ASN1Integer.getInstance(ASN1Sequence.getInstance(seq.getObjectAt(0)).getObjectAt(3)).getValue();
	}

	public CertStatus getCertStatus() {
		return new CertStatus(((ASN1TaggedObject) seq.getObjectAt(1)).getTagNo());
	}
}
