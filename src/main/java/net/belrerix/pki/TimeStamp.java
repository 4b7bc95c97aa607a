package net.belrerix.pki;

import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import net.belrerix.pki.encoding.Hex;

/**
 * A time-stamp token (RFC 3161): its signature is verified when it is read, then its TSTInfo is
 * read.
 */
public class TimeStamp implements Freeable {
	private final Certificate tsaCertificate;
	private final int hashAlgorithm;
	private final byte[] messageImprint;
	private final String policy;
	private final String serialNumber;
	private final Date time;

	/**
	 * @param tsaCert the certificate of the authority, for a token that does not carry it (may be
	 *            null)
	 */
	public TimeStamp(byte[] token, int offset, int length, Certificate tsaCert) throws PkiException {
		SignedData sd = new SignedData(false);
		sd.keepTbs(true);
		sd.setVerifyValidity(false);
		if (tsaCert != null) {
			sd.addCertificate(tsaCert);
		}
		byte[] tstInfo = sd.verify(java.util.Arrays.copyOfRange(token, offset, offset + length));
		if (tstInfo == null) {
			throw new PkiException("time stamp signature verify fail");
		}
		this.tsaCertificate = sd.getSignCertificate(0);
		try {
			ASN1Sequence info = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(tstInfo));
			this.policy = ASN1ObjectIdentifier.getInstance(info.getObjectAt(1)).getId();
			ASN1Sequence imprint = ASN1Sequence.getInstance(info.getObjectAt(2));
			this.hashAlgorithm = JceAlgorithms.hashAlgo(AlgorithmIdentifier.getInstance(imprint.getObjectAt(0)).getAlgorithm().getId());
			this.messageImprint = ASN1OctetString.getInstance(imprint.getObjectAt(1)).getOctets();
			this.serialNumber = Hex.encode(true, ASN1Integer.getInstance(info.getObjectAt(3)).getValue().toByteArray());
			this.time = ASN1GeneralizedTime.getInstance(info.getObjectAt(4)).getDate();
		} catch (PkiException e) {
			throw e;
		} catch (Exception e) {
			throw new PkiException("bad TSTInfo: " + e.getMessage(), e);
		}
	}

	/**
	 * @return the hash number of the message imprint
	 */
	public int getHashAlgorithm() {
		return hashAlgorithm;
	}

	public byte[] getMessageImprint() {
		return messageImprint;
	}

	public Certificate getTsaCertificate() throws PkiException {
		return tsaCertificate.dup();
	}

	/**
	 * @return the object identifier of the policy
	 */
	public String getPolicy() {
		return policy;
	}

	/**
	 * @return the hex of the serial number
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	public Date getTime() {
		return time;
	}

	public void free() {
	}
}
