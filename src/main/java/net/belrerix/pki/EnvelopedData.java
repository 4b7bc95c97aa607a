/*
 * Builds and reads a CMS EnvelopedData. For encrypting, addCertificate lists the recipients, then
 * encryptInit, encryptUpdate and encryptFinal buffer the content and emit the whole DER encoding
 * at the end. A fresh random key encrypts the content, and recipientInfo wraps that key for each
 * certificate. For decrypting, decryptInit, then decryptUpdate or decryptFinal, buffer the
 * encoding until it parses. decrypt then tries each recipient info, and recoverKey asks each
 * device from setDevice to unwrap the key, first verifying setPwd's password when one is set.
 */
package net.belrerix.pki;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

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
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jce.interfaces.ECPublicKey;

import net.belrerix.pki.algorithm.ecc.Curve;
import net.belrerix.pki.algorithm.ecc.ECCPublicKey;
import net.belrerix.pki.algorithm.ecc.SM2Cipher;
import net.belrerix.pki.encoding.asn1.pki.JCESecureRandomGenerator;

/**
 * A PKCS#7 / CMS EnvelopedData (RFC 5652): the content is encrypted with AES-256-CBC, and its key
 * for each recipient certificate (RSA PKCS#1 v1.5 or SM2). Decrypting recovers the key with the
 * key pairs of the devices set.
 */
public class EnvelopedData implements Freeable {
	private static final String ENVELOPED_DATA = "1.2.840.113549.1.7.3";
	private static final String RSA = "1.2.840.113549.1.1.1";
	private static final String SM2 = "1.2.156.10197.1.301.3";
	private static final String AES256_CBC = "2.16.840.1.101.3.4.1.42";
	private final boolean forEncrypt;
	private final List<Certificate> recipientCerts = new ArrayList<Certificate>();
	/**
	 * Parallel to recipientCerts: entry i tells how certificate i is named in its recipient info.
	 */
	private final List<java.lang.Boolean> byIssuer = new ArrayList<java.lang.Boolean>();
	/**
	 * setDevice replaces this with a copy, so later edits to the caller's list don't change which
	 * devices are tried.
	 */
	private List<GeneralDevice> devices = new ArrayList<GeneralDevice>();
	private String pwd;
	private Certificate decryptCert;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	/**
	 * Set once the content has been returned, so later updates and decryptFinal give empty arrays.
	 */
	private boolean decrypted;

	/**
	 * @param forEncrypt true to encrypt, false to decrypt
	 */
	public EnvelopedData(boolean forEncrypt) {
		this.forEncrypt = forEncrypt;
	}

	/**
	 * @param issuerAndSerialNumber name the recipient by issuer and serial number; otherwise by
	 *            subject key identifier
	 */
	public void addCertificate(Certificate cert, boolean issuerAndSerialNumber) throws PkiException {
		// The certificate is stored as a copy and pairs with the flag added at the same index
		// below.
		recipientCerts.add(cert.dup());
		byIssuer.add(issuerAndSerialNumber);
	}

	public void setDevice(List<GeneralDevice> devices) {
		this.devices = new ArrayList<GeneralDevice>(devices);
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public byte[] encryptInit() throws PkiException {
		// Nothing else is prepared here, since the key and IV are drawn in encryptFinal.
		if (!forEncrypt || recipientCerts.isEmpty()) {
			throw new PkiException("EnvelopedData not for encrypting, or no recipient");
		}
		// Drops content left by an earlier run that never reached encryptFinal.
		buffer.reset();
		return new byte[0];
	}

	/**
	 * The encoding is written whole by encryptFinal; the updates give empty parts.
	 */
	public byte[] encryptUpdate(byte[] data, int offset, int length) {
		buffer.write(data, offset, length);
		return new byte[0];
	}

	public byte[] encryptFinal() throws PkiException {
		// Each encoding gets a new 32-byte key and 16-byte IV. The key is zeroed in the finally
		// block, while the IV goes out in the clear as the algorithm parameter.
		byte[] key = new byte[32];
		byte[] iv = new byte[16];
		SecureRandom random = new SecureRandom();
		random.nextBytes(key);
		random.nextBytes(iv);
		try {
			ASN1EncodableVector infos = new ASN1EncodableVector();
			for (int i = 0; i < recipientCerts.size(); i++) {
				// Recipient infos are built before the content is encrypted; any recipient whose
				// key can't be wrapped aborts the whole encoding.
				infos.add(recipientInfo(recipientCerts.get(i), byIssuer.get(i), key));
			}
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding", JceAlgorithms.BC);
			c.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			byte[] encrypted = c.doFinal(buffer.toByteArray());
			ASN1Encodable contentInfo = new DERSequence(new ASN1Encodable[] {new ASN1ObjectIdentifier(SignedData.DATA),
					new AlgorithmIdentifier(new ASN1ObjectIdentifier(AES256_CBC), new DEROctetString(iv)),
					new DERTaggedObject(false, 0, new DEROctetString(encrypted))});
			// The version is 2 once any recipient is named by subject key identifier, otherwise 0.
			// Two issuer-and-serial recipients give 0, and adding one SKI recipient gives 2.
			ASN1Encodable ed = new DERSequence(new ASN1Encodable[] {new ASN1Integer(byIssuer.contains(false) ? 2 : 0), new DERSet(infos), contentInfo});
			return new DERSequence(new ASN1Encodable[] {new ASN1ObjectIdentifier(ENVELOPED_DATA), new DERTaggedObject(true, 0, ed)})
					.getEncoded(ASN1Encoding.DER);
		} catch (PkiException e) {
			throw e;
		} catch (Exception e) {
			throw new PkiException("encrypt fail: " + e.getMessage(), e);
		} finally {
			// Runs on success and failure alike, so neither the key nor the buffered content
			// outlives the call.
			java.util.Arrays.fill(key, (byte) 0);
			buffer.reset();
		}
	}

	/**
	 * Builds one KeyTransRecipientInfo: version 0 with issuer and serial number or 2 with a
	 * subject key identifier, then the key algorithm and the wrapped key.
	 */
	private static ASN1Encodable recipientInfo(Certificate cert, boolean issuerAndSerial, byte[] key) throws Exception {
		ASN1Encodable rid;
		if (issuerAndSerial) {
			rid = SignedData.issuerAndSerialNumber(cert);
		} else {
			byte[] v = cert.toX509Certificate().getExtensionValue("2.5.29.14");
			if (v == null) {
				throw new PkiException("recipient certificate has no subject key identifier");
			}
			// The extension value is an OCTET STRING wrapping the DER of the identifier, itself an
			// OCTET STRING, so two unwraps reach the raw bytes.
			byte[] ski = ASN1OctetString.getInstance(ASN1OctetString.getInstance(v).getOctets()).getOctets();
			// Implicit tag 0 marks this form, and recoverKey tells the two forms apart by the tag.
			rid = new DERTaggedObject(false, 0, new DEROctetString(ski));
		}
		java.security.PublicKey pub = cert.toX509Certificate().getPublicKey();
		AlgorithmIdentifier alg;
		byte[] encryptedKey;
		// Public key algorithm 1 wraps the key with RSA PKCS#1 v1.5, algorithm 4 on curve 7 takes
		// the SM2 path, and anything else aborts.
		if (cert.getPublicKeyAlgorithm() == 1) {
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding", JceAlgorithms.BC);
			c.init(javax.crypto.Cipher.ENCRYPT_MODE, pub);
			encryptedKey = c.doFinal(key);
			alg = new AlgorithmIdentifier(new ASN1ObjectIdentifier(RSA), DERNull.INSTANCE);
		} else if (cert.getPublicKeyAlgorithm() == 4 && cert.getPublicKeyEccCurve() == 7) {
			// The SM2 key is rebuilt from the uncompressed point of the certificate; a parse or
			// encryption failure gives null and is reported as one error.
			ECCPublicKey sm2 = ECCPublicKey.Parse(Curve.getSM2Curve(), ((ECPublicKey) pub).getQ().getEncoded(false));
			SM2Cipher c = sm2 == null ? null : sm2.SM2Encrypt(key, JCESecureRandomGenerator.getInstance());
			if (c == null) {
				throw new PkiException("sm2 encrypt fail");
			}
			encryptedKey = c.encode();
			alg = new AlgorithmIdentifier(new ASN1ObjectIdentifier(SM2));
		} else {
			throw new PkiException("unsupported recipient public key");
		}
		return new DERSequence(new ASN1Encodable[] {new ASN1Integer(issuerAndSerial ? 0 : 2), rid, alg, new DEROctetString(encryptedKey)});
	}

	public void decryptInit() throws PkiException {
		if (forEncrypt) {
			throw new PkiException("EnvelopedData not for decrypting");
		}
		buffer.reset();
		// Clearing decryptCert stops a certificate from an earlier run from showing after a failed
		// one.
		decrypted = false;
		decryptCert = null;
	}

	/**
	 * Takes the next part of the encoding.
	 *
	 * @return the content once the whole encoding has come, otherwise an empty array
	 */
	public byte[] decryptUpdate(byte[] data, int offset, int length) throws PkiException {
		buffer.write(data, offset, length);
		if (decrypted) {
			return new byte[0];
		}
		ASN1Sequence ed;
		try {
			// The whole buffer is parsed again on every update, so the cost grows with the number
			// of parts.
			ed = envelopedData(buffer.toByteArray());
		} catch (PkiException incomplete) {
			// Any parse failure, whether truncated or malformed, counts as incomplete here;
			// decryptFinal is where a bad encoding is reported.
			return new byte[0];
		}
		// Set before decrypt runs, so later updates return empty arrays whether it succeeds or
		// throws.
		decrypted = true;
		return decrypt(ed);
	}

	/**
	 * @return the content not given by decryptUpdate yet
	 */
	public byte[] decryptFinal() throws PkiException {
		if (decrypted) {
			return new byte[0];
		}
		decrypted = true;
		// Here a parse failure is thrown rather than treated as incomplete.
		return decrypt(envelopedData(buffer.toByteArray()));
	}

	private static ASN1Sequence envelopedData(byte[] encoding) throws PkiException {
		try {
			ASN1Sequence ci = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(encoding));
			if (!ASN1ObjectIdentifier.getInstance(ci.getObjectAt(0)).getId().equals(ENVELOPED_DATA)) {
				throw new PkiException("not an EnvelopedData");
			}
			// The EnvelopedData sits under explicit tag 0 of the outer ContentInfo.
			return ASN1Sequence.getInstance((ASN1TaggedObject) ci.getObjectAt(1), true);
		} catch (PkiException e) {
			throw e;
		} catch (Exception e) {
			throw new PkiException("bad EnvelopedData: " + e.getMessage(), e);
		}
	}

	private byte[] decrypt(ASN1Sequence ed) throws PkiException {
		try {
			// A tagged element at index 1 is taken as originatorInfo, which moves recipientInfos
			// to index 2 and the encrypted content info to 3.
			int i = ed.getObjectAt(1) instanceof ASN1TaggedObject ? 2 : 1;
			byte[] key = null;
			// Recipients are tried in encoding order and the first key recovered wins; the rest
			// are not examined.
			for (ASN1Encodable ri : ASN1Set.getInstance(ed.getObjectAt(i))) {
				key = recoverKey(ASN1Sequence.getInstance(ri));
				if (key != null) {
					break;
				}
			}
			if (key == null) {
				throw new NonExistentException("no key pair of a recipient");
			}
			ASN1Sequence eci = ASN1Sequence.getInstance(ed.getObjectAt(i + 1));
			AlgorithmIdentifier alg = AlgorithmIdentifier.getInstance(eci.getObjectAt(1));
			// The IV is read from the algorithm parameters as an OCTET STRING, as encryptFinal
			// writes it.
			byte[] iv = ASN1OctetString.getInstance(alg.getParameters()).getOctets();
			ASN1TaggedObject t = (ASN1TaggedObject) eci.getObjectAt(2);
			// The encrypted content is implicitly tagged 0, so it is read as the octet string
			// under the tag.
			byte[] encrypted = ASN1OctetString.getInstance(t, false).getOctets();
			// Any OID in this AES arc is accepted, and the key length picks the AES size. The 32
			// bytes from encryptFinal give AES-256; the mode is always CBC with PKCS#5 padding.
			String name = alg.getAlgorithm().getId().startsWith("2.16.840.1.101.3.4.1.") ? "AES" : null;
			if (name == null) {
				throw new PkiException("unsupported content encryption " + alg.getAlgorithm().getId());
			}
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(name + "/CBC/PKCS5Padding", JceAlgorithms.BC);
			c.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(key, name), new IvParameterSpec(iv));
			return c.doFinal(encrypted);
		} catch (PkiException e) {
			throw e;
		} catch (Exception e) {
			throw new PkiException("decrypt fail: " + e.getMessage(), e);
		}
	}

	// the content key from one KeyTransRecipientInfo, or null when no device has its key pair
	private byte[] recoverKey(ASN1Sequence ri) throws IOException, PkiException {
		ASN1Encodable rid = ri.getObjectAt(1);
		// Type 2 is a subject key identifier under a tag, passed as its raw bytes; type 1 is an
		// issuer and serial number, passed as its DER encoding.
		int type = rid instanceof ASN1TaggedObject ? 2 : 1;
		byte[] id = type == 2 ? ASN1OctetString.getInstance((ASN1TaggedObject) rid, false).getOctets()
				: rid.toASN1Primitive().getEncoded(ASN1Encoding.DER);
		String oid = AlgorithmIdentifier.getInstance(ri.getObjectAt(2)).getAlgorithm().getId();
		// Only RSA and SM2 recipients map to a device algorithm code. Others return null, so
		// decrypt moves on to the next recipient info.
		int algo = oid.equals(RSA) ? 16 : oid.equals(SM2) ? 64 : -1;
		if (algo < 0) {
			return null;
		}
		byte[] encryptedKey = ASN1OctetString.getInstance(ri.getObjectAt(3)).getOctets();
		for (GeneralDevice device : devices) {
			// With a password set, any device that rejects it is skipped; with none, every device
			// is tried without verification.
			if (pwd != null && !device.verifyPwd(1, pwd)) {
				continue;
			}
			IEnvelopedDataDecryptKey dk = device.getEnvelopedDataDecryptKeyObject();
			try {
				// Exceptions from a device are not caught here, so they end the whole search.
				byte[] key = dk.decrypt(type, id, algo, null, encryptedKey);
				if (key != null) {
					decryptCert = dk.getDecryptCertificate();
					return key;
				}
			} finally {
				// The decrypt-key object is freed whether the key was found, not found, or an
				// exception left the try.
				if (dk instanceof Freeable) {
					((Freeable) dk).free();
				}
			}
		}
		return null;
	}

	/**
	 * @return the certificate whose key pair decrypted, or null
	 */
	public Certificate getDecryptCertificate() {
		return decryptCert;
	}

	public void free() {
		// forEncrypt stays, and decryptCert is kept, so it can still be read after free.
		buffer.reset();
		recipientCerts.clear();
		devices.clear();
	}
}
