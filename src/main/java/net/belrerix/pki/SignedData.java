/*
 * Builds and reads CMS SignedData encodings. Signing collects the content in a buffer; signFinal
 * then creates one SignerInfo whose signed attributes hold content type, signing time, message
 * digest and optionally a revocation archive, has the device's Signature sign their DER encoding,
 * and encode writes the whole ContentInfo. Verifying decodes an encoding into the same fields
 * (signers, certs, content) and checks each signer against the carried or added certificates.
 * buffer, content and signers serve both paths, so one object runs one operation at a time, and
 * its Init, Update and Final methods must be called in that order.
 */
package net.belrerix.pki;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import net.belrerix.pki.encoding.Hex;

/**
 * A PKCS#7 / CMS SignedData (RFC 5652): signs with a device key pair and verifies with the
 * certificates it carries. The encoding is built and read with BouncyCastle's ASN.1 classes.
 */
public class SignedData implements Freeable {
	/**
	 * The id-data content type, also written as the contentType attribute value.
	 */
	static final String DATA = "1.2.840.113549.1.7.1";
	private static final String SIGNED_DATA = "1.2.840.113549.1.7.2";
	private static final String CONTENT_TYPE = "1.2.840.113549.1.9.3";
	private static final String MESSAGE_DIGEST = "1.2.840.113549.1.9.4";
	private static final String SIGNING_TIME = "1.2.840.113549.1.9.5";
	/**
	 * Attribute identifier for the revocation archive built by revocationInfoArchival.
	 */
	private static final String ADBE_REVOCATION = "1.2.840.113583.1.1.8";
	/**
	 * Format identifier that addOCSP puts in front of each OCSP response in the crls field.
	 */
	private static final String OCSP_RESPONSE = "1.3.6.1.5.5.7.16.2";

	/**
	 * One SignerInfo.
	 */
	private static final class Signer {
		/**
		 * Either an IssuerAndSerialNumber sequence or, when decoded, a tagged subject key
		 * identifier; getSignCertificate tells the two apart by the tag.
		 */
		ASN1Encodable sid;
		int version;
		AlgorithmIdentifier digestAlgorithm;
		/**
		 * Null when a decoded SignerInfo has none; the signature then covers the content itself.
		 */
		ASN1Set signedAttrs;
		AlgorithmIdentifier signatureAlgorithm;
		byte[] signature;
		/**
		 * Filled by addUnsignedAttribute or decodeSigner and written as [1] by encode.
		 */
		final List<ASN1Encodable> unsignedAttrs = new ArrayList<ASN1Encodable>();
	}

	private final boolean forSign;
	private boolean detached;
	private boolean keepTbs;
	/**
	 * Any nonzero value makes signFinal carry the signing certificate.
	 */
	private int includeCertOption = 1;
	/**
	 * 1 checks signatures only; 2 or more also builds each signer's certificate path.
	 */
	private int verifyLevel = 1;
	private boolean verifyValidity = true;
	private GeneralDevice device;
	private Certificate signCert;
	/**
	 * Signature number keyed by public key algorithm; key 0 is the fallback that signAlgorithm
	 * uses.
	 */
	private final Map<java.lang.Integer, java.lang.Integer> signAlgorithms = new HashMap<java.lang.Integer, java.lang.Integer>();
	private byte[][] adbeCrls;
	private byte[][] adbeOcsps;
	/**
	 * CRLs and OCSP entries written into the crls field; neither signFinal nor free clears them,
	 * so they go into every later encoding from this object.
	 */
	private final List<ASN1Encodable> revocations = new ArrayList<ASN1Encodable>();
	/**
	 * Certificates in the encoding: after signFinal the signer's own, after decode the added ones
	 * followed by those read.
	 */
	private final List<byte[]> certs = new ArrayList<byte[]>();
	/**
	 * Kept across decode, which refills certs from it first.
	 */
	private final List<byte[]> addedCerts = new ArrayList<byte[]>();
	private final List<Signer> signers = new ArrayList<Signer>();
	/**
	 * Shared by the signing stream, verifyUpdate and the detached verify stream.
	 */
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private byte[] content;
	/**
	 * True when the encapsulated content is written or was read; false for detached signatures.
	 */
	private boolean hasContent;
	/**
	 * Set once verifyUpdate has handed out the content, so it is returned only once per
	 * verifyInit.
	 */
	private boolean contentReturned;

	/**
	 * @param forSign true to sign, false to verify
	 */
	public SignedData(boolean forSign) {
		this.forSign = forSign;
	}

	public void setDetached(boolean detached) {
		this.detached = detached;
	}

	/**
	 * @param keep keep the signed content after signing or verifying, so that encode() can write
	 *            it again
	 */
	public void keepTbs(boolean keep) {
		this.keepTbs = keep;
	}

	/**
	 * @param option 0 carries no certificate; otherwise the signer's certificate is carried
	 */
	public void setIncludeCertOption(int option) {
		this.includeCertOption = option;
	}

	public void setDevice(GeneralDevice device) {
		this.device = device;
	}

	public void setSignCertificate(Certificate cert) throws PkiException {
		this.signCert = cert.dup();
	}

	/**
	 * @param publicKeyAlgorithm the certificate's public key algorithm (1 RSA, 4 ECC), 0 for any
	 * @param signAlgorithm the signature number
	 */
	public void setSignAlgorithm(int publicKeyAlgorithm, int signAlgorithm) throws PkiException {
		JceAlgorithms.signHash(signAlgorithm);
		signAlgorithms.put(publicKeyAlgorithm, signAlgorithm);
	}

	/**
	 * Adds the Adobe revocation information (signed attribute 1.2.840.113583.1.1.8) to the
	 * signer's signature.
	 */
	public void setAdbeRevocationInfoArchival(int signerIndex, byte[][] crls, byte[][] ocsps) {
		this.adbeCrls = crls;
		this.adbeOcsps = ocsps;
	}

	public void addCRL(byte[] crl) throws PkiException {
		revocations.add(primitive(crl));
	}

	public void addOCSP(byte[] ocsp) throws PkiException {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1ObjectIdentifier(OCSP_RESPONSE));
		v.add(primitive(ocsp));
		revocations.add(new DERTaggedObject(false, 1, new DERSequence(v)));
	}

	public void setVerifyLevel(int level) {
		this.verifyLevel = level;
	}

	public void setVerifyValidity(boolean verify) {
		this.verifyValidity = verify;
	}

	/**
	 * One-shot form of signInit, signUpdate and signFinal, so the same checks apply.
	 */
	public byte[] sign(byte[] data, int offset, int length) throws PkiException {
		signInit();
		signUpdate(data, offset, length);
		return signFinal();
	}

	/**
	 * The encoding is written whole by signFinal; signInit and signUpdate give empty parts.
	 */
	public byte[] signInit() throws PkiException {
		if (!forSign) {
			throw new PkiException("SignedData not for signing");
		}
		// signFinal needs both: the device supplies the Signature, and the certificate picks the
		// algorithm and names the signer.
		if (device == null || signCert == null) {
			throw new PkiException("device or sign certificate not set");
		}
		buffer.reset();
		return new byte[0];
	}

	public byte[] signUpdate(byte[] data, int offset, int length) throws PkiException {
		buffer.write(data, offset, length);
		return new byte[0];
	}

	public byte[] signFinal() throws PkiException {
		content = buffer.toByteArray();
		// A detached signature still digests the content but leaves it out of the encoding.
		hasContent = !detached;
		buffer.reset();
		// Clearing first makes each signFinal produce exactly one signer and at most one carried
		// certificate.
		signers.clear();
		certs.clear();
		signers.add(newSigner(content));
		if (includeCertOption != 0) {
			certs.add(signCert.derEncode());
		}
		byte[] out = encode();
		// With keepTbs false the content is dropped after encoding, so a later encode() of an
		// attached signature throws; keep it to re-encode after addUnsignedAttribute.
		if (!keepTbs) {
			content = null;
		}
		return out;
	}

	private int signAlgorithm() throws PkiException {
		int keyAlgorithm = signCert.getPublicKeyAlgorithm();
		// Lookup order: the entry for this key algorithm, then the entry for 0, then the defaults
		// below.
		java.lang.Integer algo = signAlgorithms.get(keyAlgorithm);
		if (algo == null) {
			algo = signAlgorithms.get(0);
		}
		if (algo != null) {
			return algo;
		}
		// Example: an ECC certificate (algorithm 4) with no entry for 4 or 0 gives 25 on curve 7
		// and 18 on any other curve; any other key with no entry gives 4.
		if (keyAlgorithm == 4) {
			return signCert.getPublicKeyEccCurve() == 7 ? 25 : 18;
		}
		return 4;
	}

	private static ASN1Encodable attribute(String oid, ASN1Encodable value) {
		return new DERSequence(new ASN1Encodable[] {new ASN1ObjectIdentifier(oid), new DERSet(value)});
	}

	private static AlgorithmIdentifier algorithm(String oid) {
		return new AlgorithmIdentifier(new ASN1ObjectIdentifier(oid));
	}

	private Signer newSigner(byte[] data) throws PkiException {
		int algo = signAlgorithm();
		int hash = JceAlgorithms.signHash(algo);
		Signer s = new Signer();
		s.version = 1;
		s.sid = issuerAndSerialNumber(signCert);
		s.digestAlgorithm = algorithm(JceAlgorithms.hashOid(hash));
		ASN1EncodableVector attrs = new ASN1EncodableVector();
		attrs.add(attribute(CONTENT_TYPE, new ASN1ObjectIdentifier(DATA)));
		// The current time as UTCTime, so each signing gives different signed attributes and a
		// different signature.
		attrs.add(attribute(SIGNING_TIME, new DERUTCTime(new Date())));
		// Digest of the full content with the hash the signature number implies, e.g. SHA-256 for
		// 18.
		attrs.add(attribute(MESSAGE_DIGEST, new DEROctetString(JceAlgorithms.digest(hash, data))));
		// Added when either array is set; non-null but empty arrays still add an empty archive
		// sequence.
		if (adbeCrls != null || adbeOcsps != null) {
			attrs.add(attribute(ADBE_REVOCATION, revocationInfoArchival()));
		}
		// The same SET object is signed here and written under [0] by encode, so the signed and
		// the written attributes match.
		s.signedAttrs = new DERSet(attrs);
		s.signatureAlgorithm = algorithm(signatureOid(algo));
		Signature signature = device.getSignatureObjectForSign(signCert, algo);
		try {
			// The signature covers the attributes encoded with the universal SET tag, as RFC 5652
			// requires, not the [0] tag that encode writes.
			byte[] tbs = s.signedAttrs.getEncoded(ASN1Encoding.DER);
			signature.update(tbs, 0, tbs.length);
			s.signature = signature.sign();
		} catch (IOException e) {
			throw new PkiException(e.getMessage(), e);
		} finally {
			// Freed on every path, including a signing failure.
			signature.free();
		}
		return s;
	}

	private ASN1Encodable revocationInfoArchival() throws PkiException {
		ASN1EncodableVector v = new ASN1EncodableVector();
		if (adbeCrls != null && adbeCrls.length > 0) {
			// Explicit [0] holds the CRLs and explicit [1] the OCSP responses; each input must
			// already be valid DER.
			v.add(new DERTaggedObject(true, 0, new DERSequence(primitives(adbeCrls))));
		}
		if (adbeOcsps != null && adbeOcsps.length > 0) {
			v.add(new DERTaggedObject(true, 1, new DERSequence(primitives(adbeOcsps))));
		}
		return new DERSequence(v);
	}

	private static ASN1EncodableVector primitives(byte[][] encodings) throws PkiException {
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (byte[] b : encodings) {
			v.add(primitive(b));
		}
		return v;
	}

	private static ASN1Primitive primitive(byte[] encoding) throws PkiException {
		try {
			// Parses the bytes into an ASN.1 object so they can be embedded again; malformed input
			// becomes PkiException.
			return ASN1Primitive.fromByteArray(encoding);
		} catch (IOException e) {
			throw new PkiException("bad encoding: " + e.getMessage(), e);
		}
	}

	static ASN1Encodable issuerAndSerialNumber(Certificate cert) throws PkiException {
		java.security.cert.X509Certificate x = cert.toX509Certificate();
		// The issuer is embedded from the certificate's encoded issuer name, with the serial
		// number as INTEGER.
		return new DERSequence(new ASN1Encodable[] {primitive(x.getIssuerX500Principal().getEncoded()),
				new ASN1Integer(x.getSerialNumber())});
	}

	private static String signatureOid(int algo) throws PkiException {
		// Covers only part of the numbers signHash accepts; a number such as 34 passes
		// setSignAlgorithm but throws here when signFinal runs.
		switch (algo) {
		case 1: return "1.2.840.113549.1.1.4";
		case 2: return "1.2.840.113549.1.1.5";
		case 3: return "1.2.840.113549.1.1.14";
		case 4: return "1.2.840.113549.1.1.11";
		case 5: return "1.2.840.113549.1.1.12";
		case 6: return "1.2.840.113549.1.1.13";
		case 13: return "1.2.840.10040.4.3";
		case 14: return "2.16.840.1.101.3.4.3.1";
		case 15: return "2.16.840.1.101.3.4.3.2";
		case 16: return "1.2.840.10045.4.1";
		case 17: return "1.2.840.10045.4.3.1";
		case 18: return "1.2.840.10045.4.3.2";
		case 19: return "1.2.840.10045.4.3.3";
		case 20: return "1.2.840.10045.4.3.4";
		case 25: return "1.2.156.10197.1.501";
		default: throw new PkiException("unsupported signature algorithm " + algo);
		}
	}

	public int getSignerCount() {
		return signers.size();
	}

	/**
	 * @param id 22 the signature value (hex)
	 */
	public String getStringAttribute(int id, int signerIndex) throws PkiException {
		if (id != 22) {
			throw new PkiException("unsupported signer attribute " + id);
		}
		// The index is checked by signer(); signers exist only after signFinal or a decode.
		return Hex.encode(true, signer(signerIndex).signature);
	}

	private Signer signer(int index) throws PkiException {
		if (index < 0 || index >= signers.size()) {
			throw new PkiException("no signer " + index);
		}
		return signers.get(index);
	}

	/**
	 * @param values the DER encoding of the SET OF attribute values
	 */
	public void addUnsignedAttribute(int signerIndex, String oid, byte[] values) throws PkiException {
		// values must decode to a SET; the attribute is written only by the next encode(), and
		// signFinal or decode replace the signers, so it has to be added after signing and before
		// encoding.
		ASN1Primitive set = primitive(values);
		if (!(set instanceof ASN1Set)) {
			throw new PkiException("attribute values must be a SET");
		}
		signer(signerIndex).unsignedAttrs.add(new DERSequence(new ASN1Encodable[] {new ASN1ObjectIdentifier(oid), set}));
	}

	/**
	 * @return the DER encoding of the ContentInfo
	 */
	public byte[] encode() throws PkiException {
		// Attached content that keepTbs did not keep cannot be written again.
		if (hasContent && content == null) {
			throw new PkiException("the content was not kept (keepTbs)");
		}
		ASN1EncodableVector digestAlgorithms = new ASN1EncodableVector();
		ASN1EncodableVector infos = new ASN1EncodableVector();
		for (Signer s : signers) {
			// One digest algorithm per signer, duplicates kept.
			digestAlgorithms.add(s.digestAlgorithm);
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(new ASN1Integer(s.version));
			v.add(s.sid);
			v.add(s.digestAlgorithm);
			if (s.signedAttrs != null) {
				// Implicit [0], so the SET tag is replaced in the output; verifySigner re-encodes
				// with the SET tag.
				v.add(new DERTaggedObject(false, 0, s.signedAttrs));
			}
			v.add(s.signatureAlgorithm);
			v.add(new DEROctetString(s.signature));
			if (!s.unsignedAttrs.isEmpty()) {
				v.add(new DERTaggedObject(false, 1, new DERSet(s.unsignedAttrs.toArray(new ASN1Encodable[0]))));
			}
			infos.add(new DERSequence(v));
		}
		ASN1EncodableVector encap = new ASN1EncodableVector();
		encap.add(new ASN1ObjectIdentifier(DATA));
		if (hasContent) {
			// Explicit [0] around an OCTET STRING; left out for detached signatures, which decode
			// reads back as a one-element sequence.
			encap.add(new DERTaggedObject(true, 0, new DEROctetString(content)));
		}
		ASN1EncodableVector sd = new ASN1EncodableVector();
		sd.add(new ASN1Integer(1));
		sd.add(new DERSet(digestAlgorithms));
		sd.add(new DERSequence(encap));
		// Carried certificates go under implicit [0], revocations under implicit [1] and
		// signerInfos last, in the order decode reads them.
		if (!certs.isEmpty()) {
			sd.add(new DERTaggedObject(false, 0, new DERSet(primitives(certs.toArray(new byte[0][])))));
		}
		if (!revocations.isEmpty()) {
			sd.add(new DERTaggedObject(false, 1, new DERSet(revocations.toArray(new ASN1Encodable[0]))));
		}
		sd.add(new DERSet(infos));
		try {
			// Wrapped in a ContentInfo holding the signedData OID and an explicit [0].
			return new DERSequence(new ASN1Encodable[] {new ASN1ObjectIdentifier(SIGNED_DATA), new DERTaggedObject(true, 0, new DERSequence(sd))})
					.getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new PkiException(e.getMessage(), e);
		}
	}

	// reads a ContentInfo holding a SignedData into this object
	private void decode(byte[] encoding) throws PkiException {
		try {
			ASN1Sequence ci = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(encoding));
			// Positions are fixed: the ContentInfo has the OID first and the content second, and
			// the SignedData's third element is the encapsulated content, after version and digest
			// algorithms.
			if (!ASN1ObjectIdentifier.getInstance(ci.getObjectAt(0)).getId().equals(SIGNED_DATA)) {
				throw new PkiException("not a SignedData");
			}
			ASN1Sequence sd = ASN1Sequence.getInstance((ASN1TaggedObject) ci.getObjectAt(1), true);
			ASN1Sequence encap = ASN1Sequence.getInstance(sd.getObjectAt(2));
			// An encapsulated content holding only the OID means detached.
			hasContent = encap.size() > 1;
			content = hasContent ? ASN1OctetString.getInstance((ASN1TaggedObject) encap.getObjectAt(1), true).getOctets() : null;
			certs.clear();
			// Added certificates come first, so getSignCertificate prefers them over carried ones.
			certs.addAll(addedCerts);
			signers.clear();
			// Items from position 3 on are the optional certificates and crls, then the
			// signerInfos.
			for (int i = 3; i < sd.size(); i++) {
				ASN1Encodable item = sd.getObjectAt(i);
				// Tag 0 holds certificates; any other tag, such as the crls field, is skipped.
				if (item instanceof ASN1TaggedObject) {
					ASN1TaggedObject t = (ASN1TaggedObject) item;
					if (t.getTagNo() == 0) {
						for (ASN1Encodable c : ASN1Set.getInstance(t, false)) {
							certs.add(c.toASN1Primitive().getEncoded(ASN1Encoding.DER));
						}
					}
				} else {
					// Each untagged item here is read as a SET of SignerInfos.
					for (ASN1Encodable si : ASN1Set.getInstance(item)) {
						signers.add(decodeSigner(ASN1Sequence.getInstance(si)));
					}
				}
			}
		} catch (PkiException e) {
			throw e;
		} catch (Exception e) {
			// Any structural error, such as a wrong type or a missing element, turns into
			// PkiException; verifyUpdate relies on this to treat a truncated encoding as
			// incomplete.
			throw new PkiException("bad SignedData: " + e.getMessage(), e);
		}
	}

	private static Signer decodeSigner(ASN1Sequence seq) {
		Signer s = new Signer();
		int i = 0;
		// Fields are read by position; intValueExact throws for a version outside int, which
		// decode wraps.
		s.version = ASN1Integer.getInstance(seq.getObjectAt(i++)).intValueExact();
		s.sid = seq.getObjectAt(i++);
		s.digestAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(i++));
		// A tagged element right after the digest algorithm is the implicit [0] signed attributes.
		if (seq.getObjectAt(i) instanceof ASN1TaggedObject) {
			s.signedAttrs = ASN1Set.getInstance((ASN1TaggedObject) seq.getObjectAt(i++), false);
		}
		s.signatureAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(i++));
		s.signature = ASN1OctetString.getInstance(seq.getObjectAt(i++)).getOctets();
		// Anything after the signature is read as the implicit [1] unsigned attributes.
		if (i < seq.size()) {
			for (ASN1Encodable a : ASN1Set.getInstance((ASN1TaggedObject) seq.getObjectAt(i), false)) {
				s.unsignedAttrs.add(a);
			}
		}
		return s;
	}

	public static boolean isSign(byte[] encoding) {
		try {
			// Only the structure is checked; no signature is verified.
			new SignedData(false).decode(encoding);
			return true;
		} catch (PkiException e) {
			return false;
		}
	}

	public static boolean isDetachedSign(byte[] encoding) {
		SignedData sd = new SignedData(false);
		try {
			sd.decode(encoding);
			// Malformed input gives false here, the same as an attached signature.
			return !sd.hasContent;
		} catch (PkiException e) {
			return false;
		}
	}

	// a certificate to verify with when the encoding does not carry the signer's
	void addCertificate(Certificate cert) throws PkiException {
		byte[] der = cert.derEncode();
		// Kept in addedCerts too, so the certificate survives every later decode.
		addedCerts.add(der);
		certs.add(der);
	}

	public Certificate getSignCertificate(int signerIndex) throws PkiException {
		ASN1Encodable sid = signer(signerIndex).sid;
		try {
			// A tagged sid is a subject key identifier and is matched as type 2 by its octets;
			// otherwise the IssuerAndSerialNumber DER is matched as type 1.
			byte[] id = sid instanceof ASN1TaggedObject ? ASN1OctetString.getInstance((ASN1TaggedObject) sid, false).getOctets()
					: sid.toASN1Primitive().getEncoded(ASN1Encoding.DER);
			int type = sid instanceof ASN1TaggedObject ? 2 : 1;
			for (byte[] c : certs) {
				Certificate cert = new Certificate(c);
				// The first match in certs order wins.
				if (cert.match(type, id)) {
					return cert;
				}
			}
		} catch (IOException e) {
			throw new PkiException(e.getMessage(), e);
		}
		throw new NonExistentException("signer certificate not carried");
	}

	// true when every signer's signature holds for the content
	private boolean verifySigners(byte[] data) throws PkiException {
		if (signers.isEmpty()) {
			throw new PkiException("no signer");
		}
		for (int i = 0; i < signers.size(); i++) {
			Signer s = signers.get(i);
			Certificate cert = getSignCertificate(i);
			// A certificate outside its validity throws instead of returning false;
			// setVerifyValidity(false) skips this check.
			if (verifyValidity && !cert.isInValidity()) {
				throw new PkiException("signer certificate not in validity");
			}
			if (verifyLevel >= 2) {
				cert.buildCertPath();
			}
			// Stops at the first signer that fails, so later signers are not checked.
			if (!verifySigner(s, cert, data)) {
				return false;
			}
		}
		return true;
	}

	private static boolean verifySigner(Signer s, Certificate cert, byte[] data) throws PkiException {
		try {
			String digestOid = s.digestAlgorithm.getAlgorithm().getId();
			// The digest algorithm is looked up by its OID through BouncyCastle.
			byte[] digest = java.security.MessageDigest.getInstance(digestOid, JceAlgorithms.BC).digest(data);
			byte[] tbs = data;
			if (s.signedAttrs != null) {
				byte[] md = null;
				for (ASN1Encodable a : s.signedAttrs) {
					ASN1Sequence attr = ASN1Sequence.getInstance(a);
					if (ASN1ObjectIdentifier.getInstance(attr.getObjectAt(0)).getId().equals(MESSAGE_DIGEST)) {
						md = ASN1OctetString.getInstance(ASN1Set.getInstance(attr.getObjectAt(1)).getObjectAt(0)).getOctets();
					}
				}
				// A missing messageDigest attribute leaves md null, which never equals the digest,
				// so such a signer fails.
				if (!Arrays.equals(md, digest)) {
					return false;
				}
				// With signed attributes the signature covers their DER SET encoding; without them
				// it covers the content directly.
				tbs = s.signedAttrs.getEncoded(ASN1Encoding.DER);
			}
			java.security.Signature v = java.security.Signature.getInstance(jceSignatureName(s), JceAlgorithms.BC);
			v.initVerify(cert.toX509Certificate().getPublicKey());
			v.update(tbs);
			return v.verify(s.signature);
		} catch (java.security.SignatureException e) {
			return false;
		} catch (Exception e) {
			throw new PkiException("verify fail: " + e.getMessage(), e);
		}
	}

	private static String jceSignatureName(Signer s) throws Exception {
		String oid = s.signatureAlgorithm.getAlgorithm().getId();
		// E.g. the SHA-256 digest OID gives "SHA-256", reduced to "SHA256", so an rsaEncryption
		// signature algorithm becomes "SHA256withRSA".
		String digest = java.security.MessageDigest.getInstance(s.digestAlgorithm.getAlgorithm().getId(), JceAlgorithms.BC).getAlgorithm().replace("-", "");
		if (oid.equals("1.2.840.113549.1.1.1")) {
			return digest + "withRSA";
		}
		if (oid.equals("1.2.840.10045.2.1")) {
			return digest + "withECDSA";
		}
		if (oid.equals("1.2.156.10197.1.501") || oid.startsWith("1.2.156.10197.1.301")) {
			return "SM3withSM2";
		}
		// Any other OID, such as a combined signature-algorithm OID, is passed to getInstance as
		// it stands for the provider to resolve.
		return oid;
	}

	/**
	 * @return the content when every signature holds, or null
	 */
	public byte[] verify(byte[] encoding) throws PkiException {
		decode(encoding);
		if (!hasContent) {
			// Detached encodings need detachedVerify instead.
			throw new PkiException("detached SignedData has no content");
		}
		byte[] data = content;
		boolean ok = verifySigners(data);
		// The content is still returned below even when it is not kept.
		if (!keepTbs) {
			content = null;
		}
		// A failed signature gives null; a certificate outside its validity or a missing signer
		// certificate throws instead.
		return ok ? data : null;
	}

	public boolean detachedVerify(byte[] data, int offset, int length, byte[] encoding) throws PkiException {
		decode(encoding);
		// The data range is copied; an offset+length past the array end pads the copy with zero
		// bytes, as Arrays.copyOfRange does.
		return verifySigners(Arrays.copyOfRange(data, offset, offset + length));
	}

	public void verifyInit() {
		buffer.reset();
		// Must come before verifyUpdate so that parts of an earlier encoding are not joined to the
		// new one.
		contentReturned = false;
	}

	/**
	 * Takes the next part of the encoding.
	 *
	 * @return the content once the whole encoding has come, otherwise an empty array
	 */
	public byte[] verifyUpdate(byte[] encoding, int offset, int length) throws PkiException {
		buffer.write(encoding, offset, length);
		if (contentReturned) {
			return new byte[0];
		}
		try {
			// The whole buffer is parsed again on each call until it succeeds, so the work grows
			// with the number of parts.
			decode(buffer.toByteArray());
		} catch (PkiException incomplete) {
			// Any decode failure, truncated or malformed, counts as incomplete here; only
			// verifyFinal reports it.
			return new byte[0];
		}
		contentReturned = true;
		// Detached encodings give an empty array even once complete.
		return hasContent ? content : new byte[0];
	}

	public void verifyFinal() throws PkiException {
		decode(buffer.toByteArray());
		// A detached encoding is checked against empty content here; detachedVerifyFinal is the
		// path that supplies the data.
		if (!verifySigners(hasContent ? content : new byte[0])) {
			throw new PkiException("signature verify fail");
		}
	}

	public void detachedVerifyInit(byte[] encoding, int offset, int length) throws PkiException {
		// The encoding is decoded first and the buffer reset afterwards, so the buffer then holds
		// only the detached data.
		decode(Arrays.copyOfRange(encoding, offset, offset + length));
		buffer.reset();
	}

	public void detachedVerifyUpdate(byte[] data, int offset, int length) {
		buffer.write(data, offset, length);
	}

	public void detachedVerifyFinal() throws PkiException {
		// Checks the data collected since detachedVerifyInit against the signers decoded there.
		if (!verifySigners(buffer.toByteArray())) {
			throw new PkiException("signature verify fail");
		}
	}

	public void free() {
		// Settings, revocations and added certificates stay, so a reused object keeps them.
		buffer.reset();
		content = null;
		signers.clear();
		certs.clear();
	}
}
