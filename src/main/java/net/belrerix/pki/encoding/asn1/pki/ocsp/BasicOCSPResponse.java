package net.belrerix.pki.encoding.asn1.pki.ocsp;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;

/**
 * BasicOCSPResponse ::= SEQUENCE { tbsResponseData ResponseData, signatureAlgorithm, signature
 * BIT STRING, certs [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL }. The signature must verify
 * with the issuing CA's key, or with the carried responder certificate when that is issued by the
 * CA for OCSP signing.
 */
public final class BasicOCSPResponse {
	private final Responses responses;

	/**
	 * @param issuer the CA certificate that issued the certificate asked about
	 */
	public BasicOCSPResponse(byte[] encode, Certificate issuer) throws PkiException {
		try {
			ASN1Sequence seq = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(encode));
			ASN1Sequence tbs = ASN1Sequence.getInstance(seq.getObjectAt(0));
			java.security.PublicKey key = issuer.toX509Certificate().getPublicKey();
			if (seq.size() > 3) {
				ASN1Sequence certs = ASN1Sequence.getInstance((ASN1TaggedObject) seq.getObjectAt(3), true);
				java.security.cert.X509Certificate responder = new Certificate(certs.getObjectAt(0).toASN1Primitive().getEncoded(ASN1Encoding.DER)).toX509Certificate();
				if (!responder.equals(issuer.toX509Certificate())) {
					// a delegated responder: issued by the CA (verify throws otherwise) for OCSP signing
					responder.verify(key, new BouncyCastleProvider());
					java.util.List<String> eku = responder.getExtendedKeyUsage();
					if (eku == null || !eku.contains("1.3.6.1.5.5.7.3.9")) {
						throw new PkiException("OCSP responder not authorized by the CA");
					}
					key = responder.getPublicKey();
				}
			}
			String alg = org.bouncycastle.asn1.x509.AlgorithmIdentifier.getInstance(seq.getObjectAt(1)).getAlgorithm().getId();
			java.security.Signature v = java.security.Signature.getInstance(alg, new BouncyCastleProvider());
			v.initVerify(key);
			v.update(tbs.getEncoded(ASN1Encoding.DER));
			if (!v.verify(DERBitString.getInstance(seq.getObjectAt(2)).getBytes())) {
				throw new PkiException("OCSP response signature verify fail");
			}
			int i = 0;
			while (tbs.getObjectAt(i) instanceof ASN1TaggedObject && ((ASN1TaggedObject) tbs.getObjectAt(i)).getTagNo() == 0) {
				i++;
			}
			// responderID, producedAt, then responses
			ASN1Encodable list = tbs.getObjectAt(i + 2);
			responses = new Responses(ASN1Sequence.getInstance(list));
		} catch (PkiException e) {
			throw e;
		} catch (Exception e) {
			throw new PkiException("bad BasicOCSPResponse: " + e.getMessage(), e);
		}
	}

	public Responses getResponses() {
		return responses;
	}
}
