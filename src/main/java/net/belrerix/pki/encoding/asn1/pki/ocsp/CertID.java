/*
 * Builds the Bouncy Castle CertID sequence used inside OCSP requests from an SDK
 * AlgorithmIdentifier, two issuer hashes and the serial octets.
 */
package net.belrerix.pki.encoding.asn1.pki.ocsp;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.pki.AlgorithmIdentifier;

/**
 * CertID ::= SEQUENCE { hashAlgorithm, issuerNameHash, issuerKeyHash, serialNumber }
 */
public final class CertID {
	private final ASN1Encodable value;

	/**
	 * @param serialNumber the content octets of the certificate's serial number
	 */
	public CertID(AlgorithmIdentifier hashAlgorithm, byte[] issuerNameHash, byte[] issuerKeyHash, byte[] serialNumber) throws PkiException {
		try {
			// The algorithm is encoded and parsed again to cross into Bouncy Castle. The serial
			// octets are read as two's complement, so 00 80 gives 128 while a lone 80 would give
			// -128.
			value = new DERSequence(new ASN1Encodable[] {ASN1Primitive.fromByteArray(hashAlgorithm.getASN1Object().encode()),
					new DEROctetString(issuerNameHash), new DEROctetString(issuerKeyHash), new ASN1Integer(new BigInteger(serialNumber))});
		} catch (IOException e) {
			// A parse failure on the re-encoded algorithm is surfaced as PkiException.
			throw new PkiException(e.getMessage(), e);
		}
	}

	ASN1Encodable toASN1() {
		return value;
	}
}
