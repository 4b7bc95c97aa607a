/*
 * Wraps one X.509 certificate parsed with the BouncyCastle provider and keeps the parsed object
 * and its DER bytes for the object's lifetime. Name and key queries reparse the principal or key
 * encoding into BouncyCastle ASN.1 types on each call. Extension lookups unwrap the OCTET STRING
 * around each value before parsing it. The CRL check builds a path first, and that succeeds only
 * for a self-signed certificate.
 */
package net.belrerix.pki;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * An X.509 certificate, parsed by BouncyCastle.
 */
public class Certificate implements Freeable {
	private final X509Certificate x509;
	/**
	 * Filled from x509.getEncoded() rather than from the constructor's argument; derEncode hands
	 * out clones, so callers cannot change it.
	 */
	private final byte[] der;

	/**
	 * @param encode the DER encoding
	 */
	public Certificate(byte[] encode) throws PkiException {
		// Any failure, from the provider lookup to malformed bytes, is rethrown as PkiException
		// with the cause kept.
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509", JceAlgorithms.BC);
			this.x509 = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(encode));
			this.der = x509.getEncoded();
		} catch (Exception e) {
			throw new PkiException("bad certificate: " + e.getMessage(), e);
		}
	}

	/**
	 * @param text the Base64 of the DER encoding, or the PEM text
	 */
	public Certificate(String text) throws PkiException {
		// The regex drops armour such as -----BEGIN CERTIFICATE-----, and Base64.decode then
		// strips the remaining line breaks; plain Base64 without armour passes through unchanged.
		this(Base64.decode(0, text.replaceAll("-----[A-Z ]+-----", "")));
	}

	public Certificate dup() throws PkiException {
		// Reparses a clone of the DER bytes, so the duplicate gets its own parsed certificate.
		return new Certificate(derEncode());
	}

	/**
	 * Nothing to release: both fields are ordinary Java objects.
	 */
	public void free() {
	}

	public byte[] derEncode() {
		return der.clone();
	}

	public String pemEncode() {
		// Base64.encode(0, ...) yields MIME lines of 76 characters joined by CRLF, which matches
		// the CRLF around the armour lines.
		return "-----BEGIN CERTIFICATE-----\r\n" + Base64.encode(0, derEncode()) + "\r\n-----END CERTIFICATE-----\r\n";
	}

	public X509Certificate toX509Certificate() {
		return x509;
	}

	private X500Name subject() {
		return X500Name.getInstance(x509.getSubjectX500Principal().getEncoded());
	}

	private X500Name issuer() {
		return X500Name.getInstance(x509.getIssuerX500Principal().getEncoded());
	}

	// the first value of the attribute in the name, or null
	private static String nameValue(X500Name name, ASN1ObjectIdentifier oid) {
		// Reads the first value of the first RDN that holds the attribute, so for a subject with
		// two CN entries only the first in encoded order is returned.
		RDN[] rdns = name.getRDNs(oid);
		if (rdns.length == 0) {
			return null;
		}
		return IETFUtils.valueToString(rdns[0].getFirst().getValue());
	}

	public String getSubjectCN() {
		return nameValue(subject(), BCStyle.CN);
	}

	public String getSubjectC() {
		return nameValue(subject(), BCStyle.C);
	}

	public String getSubjectO() {
		return nameValue(subject(), BCStyle.O);
	}

	public String getSubjectL() {
		return nameValue(subject(), BCStyle.L);
	}

	public String getSubjectST() {
		return nameValue(subject(), BCStyle.ST);
	}

	public String getSubjectEmail() {
		return nameValue(subject(), BCStyle.EmailAddress);
	}

	public String getIssuerCN() {
		return nameValue(issuer(), BCStyle.CN);
	}

	/**
	 * @return the hex of the issuer name's DER encoding
	 */
	public String getIssuer() {
		// Hex of the whole issuer name's DER, not a readable name; getIssuerCN gives the readable
		// common name.
		return net.belrerix.pki.encoding.Hex.encode(true, x509.getIssuerX500Principal().getEncoded());
	}

	/**
	 * @return the hex of the serial number
	 */
	public String getSerialNumber() {
		// toByteArray is minimal two's complement, so a serial with its top bit set gains a
		// leading zero byte: serial 128 becomes bytes 00 80.
		return net.belrerix.pki.encoding.Hex.encode(true, x509.getSerialNumber().toByteArray());
	}

	public Date getValidityStart() throws PkiException {
		return x509.getNotBefore();
	}

	public Date getValidityEnd() throws PkiException {
		return x509.getNotAfter();
	}

	public boolean isInValidity() {
		Date now = new Date();
		// Both bounds are inclusive: a time equal to notBefore or notAfter counts as valid.
		return !now.before(x509.getNotBefore()) && !now.after(x509.getNotAfter());
	}

	/**
	 * @return the key usage bits (1 digitalSignature, 2 nonRepudiation, 4 keyEncipherment, 8
	 *         dataEncipherment, 0x10 keyAgreement, 0x20 keyCertSign, 0x40 cRLSign, 0x80
	 *         encipherOnly, 0x100 decipherOnly), or -1 without the extension
	 */
	public int getKeyUsage() {
		boolean[] ku = x509.getKeyUsage();
		if (ku == null) {
			// Returning -1 separates a missing extension from one with no bits set, which returns
			// 0.
			return -1;
		}
		int v = 0;
		// Bit i of the result is flag i, capped at the nine defined flags; for example, indexes 0
		// and 2 set give 1 | 4 = 5.
		for (int i = 0; i < ku.length && i < 9; i++) {
			if (ku[i]) {
				v |= 1 << i;
			}
		}
		return v;
	}

	private SubjectPublicKeyInfo publicKeyInfo() {
		return SubjectPublicKeyInfo.getInstance(x509.getPublicKey().getEncoded());
	}

	/**
	 * @return 1 RSA, 2 DSA, 3 DH, 4 ECC
	 */
	public int getPublicKeyAlgorithm() throws PkiException {
		// Matches the algorithm OID against fixed lists, where codes 3 and 4 each accept two OIDs;
		// any other OID throws rather than falling back to a default.
		String oid = publicKeyInfo().getAlgorithm().getAlgorithm().getId();
		if (oid.equals("1.2.840.113549.1.1.1")) return 1;
		if (oid.equals("1.2.840.10040.4.1")) return 2;
		if (oid.equals("1.2.840.10046.2.1") || oid.equals("1.2.840.113549.1.3.1")) return 3;
		if (oid.equals("1.2.840.10045.2.1") || oid.equals("1.2.156.10197.1.301")) return 4;
		throw new PkiException("unknown public key algorithm " + oid);
	}

	public int getPublicKeyBits() throws PkiException {
		java.security.PublicKey key = x509.getPublicKey();
		// The size comes from the RSA modulus, the DSA or DH prime p, or the EC field size; a
		// 2048-bit RSA key returns 2048.
		if (key instanceof java.security.interfaces.RSAKey) {
			return ((java.security.interfaces.RSAKey) key).getModulus().bitLength();
		}
		if (key instanceof java.security.interfaces.DSAKey) {
			return ((java.security.interfaces.DSAKey) key).getParams().getP().bitLength();
		}
		if (key instanceof java.security.interfaces.ECKey) {
			return ((java.security.interfaces.ECKey) key).getParams().getCurve().getField().getFieldSize();
		}
		if (key instanceof javax.crypto.interfaces.DHKey) {
			return ((javax.crypto.interfaces.DHKey) key).getParams().getP().bitLength();
		}
		throw new PkiException("unknown public key");
	}

	/**
	 * @return 1 P-192, 2 P-224, 3 P-256, 4 P-384, 5 P-521, 6 WAPI, 7 SM2
	 */
	public int getPublicKeyEccCurve() throws PkiException {
		// Checked first because only an EC key carries a curve OID as its algorithm parameters.
		if (getPublicKeyAlgorithm() != 4) {
			throw new PkiException("not an ECC public key");
		}
		String oid = ASN1ObjectIdentifier.getInstance(publicKeyInfo().getAlgorithm().getParameters()).getId();
		String[] curves = {"1.2.840.10045.3.1.1", "1.3.132.0.33", "1.2.840.10045.3.1.7", "1.3.132.0.34",
				"1.3.132.0.35", "1.2.156.11235.1.1.2.1", "1.2.156.10197.1.301"};
		// The code is the array position plus one, so the array order must follow the javadoc
		// list: the third OID returns 3 and the last returns 7.
		int i = Arrays.asList(curves).indexOf(oid);
		if (i < 0) {
			throw new PkiException("unknown curve " + oid);
		}
		return i + 1;
	}

	/**
	 * @param flag 1 for encryption, 2 for verifying; 0x10000000 also takes a certificate out of
	 *            its validity
	 */
	public PublicKey getPublicKey(int flag) throws PkiException {
		// The validity test is skipped only when bit 0x10000000 is set: flag 2 on an expired
		// certificate throws, while flag 0x10000002 does not.
		if ((flag & 0x10000000) == 0 && !isInValidity()) {
			throw new PkiException("certificate not in validity");
		}
		Device device = Device.getPseudoDevice();
		try {
			PublicKey key = device.importSubjectPublicKeyInfo(x509.getPublicKey().getEncoded());
			if (key == null) {
				throw new PkiException("import public key fail");
			}
			return key;
		} finally {
			device.free();
		}
	}

	/**
	 * @param hashAlgo a hash number of {@link Hash}
	 */
	public byte[] computeThumbprint(int hashAlgo) throws PkiException {
		// Hashes the full DER encoding, so the thumbprint covers the signature as well as the
		// signed body.
		return JceAlgorithms.digest(hashAlgo, derEncode());
	}

	/**
	 * @param id 16 subject name, 33 serial number (hex), 53 issuer (hex of DER), 56 CRL address,
	 *            58 OCSP address
	 */
	public String getAttribute(int id) throws PkiException {
		// Unlisted ids throw instead of returning null; 56 and 58 throw NonExistentException when
		// the certificate has no such address.
		switch (id) {
		case 16:
			return subject().toString();
		case 33:
			return getSerialNumber();
		case 53:
			return getIssuer();
		case 56:
			return crlAddress();
		case 58:
			return ocspAddress();
		default:
			throw new PkiException("unsupported certificate attribute " + id);
		}
	}

	/**
	 * @param id 4 public key algorithm
	 */
	public int getIntegerAttribute(int id) throws PkiException {
		if (id == 4) {
			return getPublicKeyAlgorithm();
		}
		throw new PkiException("unsupported certificate attribute " + id);
	}

	private ASN1Primitive extension(String oid) throws PkiException {
		// The value comes back still wrapped in a DER OCTET STRING, so it is unwrapped once before
		// the inner structure is parsed; an absent extension gives null.
		byte[] v = x509.getExtensionValue(oid);
		if (v == null) {
			return null;
		}
		try {
			return ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(v).getOctets());
		} catch (java.io.IOException e) {
			throw new PkiException("bad extension " + oid);
		}
	}

	private String crlAddress() throws PkiException {
		ASN1Primitive ext = extension(Extension.cRLDistributionPoints.getId());
		if (ext != null) {
			// Takes the first distribution point with a full name holding a URI; relative names
			// and points with only other name forms are skipped, so a later point can still supply
			// the address.
			for (DistributionPoint dp : CRLDistPoint.getInstance(ext).getDistributionPoints()) {
				DistributionPointName name = dp.getDistributionPoint();
				if (name != null && name.getType() == DistributionPointName.FULL_NAME) {
					String uri = uri(GeneralNames.getInstance(name.getName()).getNames());
					if (uri != null) {
						return uri;
					}
				}
			}
		}
		throw new NonExistentException("no CRL address in certificate");
	}

	private String ocspAddress() throws PkiException {
		ASN1Primitive ext = extension(Extension.authorityInfoAccess.getId());
		if (ext != null) {
			for (AccessDescription ad : AuthorityInformationAccess.getInstance(ext).getAccessDescriptions()) {
				// Only OCSP entries count; CA-issuer entries are passed over even when they hold a
				// URI.
				if (ad.getAccessMethod().equals(AccessDescription.id_ad_ocsp)) {
					String uri = uri(new GeneralName[] {ad.getAccessLocation()});
					if (uri != null) {
						return uri;
					}
				}
			}
		}
		throw new NonExistentException("no OCSP address in certificate");
	}

	private static String uri(GeneralName[] names) {
		// The first URI-tagged name wins; other name forms are ignored, and null means none was
		// found.
		for (GeneralName n : names) {
			if (n.getTagNo() == GeneralName.uniformResourceIdentifier) {
				return DERIA5String.getInstance(n.getName()).getString();
			}
		}
		return null;
	}

	/**
	 * @param type 1: data is an IssuerAndSerialNumber encoding; 2: data is a subject key identifier
	 */
	public boolean match(int type, byte[] data) throws PkiException {
		try {
			if (type == 1) {
				// Rebuilds SEQUENCE { issuer, serial } in DER and compares bytes exactly, so data
				// must also be DER.
				DERSequence isn = new DERSequence(new ASN1Encodable[] {issuer(), new ASN1Integer(x509.getSerialNumber())});
				return Arrays.equals(isn.getEncoded(ASN1Encoding.DER), data);
			}
			if (type == 2) {
				ASN1Primitive ski = extension(Extension.subjectKeyIdentifier.getId());
				// A certificate without a subject key identifier never matches.
				return ski != null && Arrays.equals(ASN1OctetString.getInstance(ski).getOctets(), data);
			}
		} catch (java.io.IOException e) {
			throw new PkiException(e.getMessage(), e);
		}
		// Any type other than 1 or 2 gets false.
		return false;
	}

	/**
	 * Only a self-signed certificate is a path of its own; no store of CA certificates is kept.
	 */
	public Certificate[] buildCertPath() throws PkiException {
		// Equal subject and issuer names mark a candidate, which is confirmed by verifying the
		// signature with the certificate's own key; a failed check throws.
		if (x509.getSubjectX500Principal().equals(x509.getIssuerX500Principal())) {
			try {
				x509.verify(x509.getPublicKey(), JceAlgorithms.BC);
				return new Certificate[] {dup()};
			} catch (Exception e) {
				throw new PkiException("bad self-signed certificate", e);
			}
		}
		throw new NonExistentException("issuer certificate not found");
	}

	/**
	 * @return 1 not revoked, 0 revoked, -1 the CRL is not of this certificate's issuer (not signed
	 * with its key) or is out of date
	 */
	public int verifyWithCrl(byte[] crl) throws PkiException {
		X509CRL x509crl;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509", JceAlgorithms.BC);
			x509crl = (X509CRL) cf.generateCRL(new ByteArrayInputStream(crl));
		} catch (Exception e) {
			throw new PkiException("bad CRL: " + e.getMessage(), e);
		}
		// An issuer mismatch returns -1 before any path is built, so a CRL from another issuer
		// raises no exception here.
		if (!x509crl.getIssuerX500Principal().equals(x509.getIssuerX500Principal())) {
			return -1;
		}
		Certificate[] path = buildCertPath();
		try {
			// The one-element path from buildCertPath gives index max(1 - 2, 0) = 0, so the CRL is
			// checked against the certificate's own key. For a certificate that is not
			// self-signed, buildCertPath has already thrown.
			x509crl.verify(path[Math.max(path.length - 2, 0)].x509.getPublicKey(), JceAlgorithms.BC);
		} catch (Exception e) {
			return -1;
		}
		// A CRL without nextUpdate is never treated as out of date. A CRL whose nextUpdate has
		// passed returns -1 even if it lists this certificate, because this check comes before the
		// revocation lookup.
		if (x509crl.getNextUpdate() != null && x509crl.getNextUpdate().before(new Date())) {
			return -1;
		}
		return x509crl.isRevoked(x509) ? 0 : 1;
	}

}
