/*
 * Wraps a NoticeReference SEQUENCE made of an organization DisplayText and a SEQUENCE OF INTEGER.
 * Instances come from an existing Sequence checked against the registered type, from DER bytes via
 * decode, or from an organization plus int notice numbers. The getters read element 0 as the
 * organization and element 1 as the numbers, either as ints or as BigIntegers.
 */
package net.belrerix.pki.encoding.asn1.pki;

import java.math.BigInteger;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1Object;
import net.belrerix.pki.encoding.asn1.ASN1TypeManager;
import net.belrerix.pki.encoding.asn1.IntegerType;
import net.belrerix.pki.encoding.asn1.Sequence;
import net.belrerix.pki.encoding.asn1.SequenceOf;
import net.belrerix.pki.encoding.asn1.SequenceOfType;
import net.belrerix.pki.encoding.asn1.SequenceType;

/**
 * ASN.1 Notice Reference
 */
public final class NoticeReference {
	private static final SequenceType type = (SequenceType)ASN1TypeManager.getInstance().get("NoticeReference");
	private Sequence seq;
	public NoticeReference(Sequence seq) throws PkiException {
		// Rejects a Sequence that does not match the registered type, so the getters can rely on
		// positions 0 and 1.
		if (!type.match(seq)) {
			throw new PkiException("not NoticeReference");
		}
		this.seq = seq;
	}
	private NoticeReference(byte[] noticeRef) throws PkiException {
		this.seq = (Sequence)ASN1Object.decode(noticeRef, type);
	}
	public static NoticeReference decode(byte[] noticeRef) throws PkiException {
		return new NoticeReference(noticeRef);
	}
	public NoticeReference(DisplayText organization, int[] noticeNumber) throws PkiException {
		// The inner SEQUENCE OF INTEGER type is built on each call rather than taken from the
		// registered type.
		SequenceOfType seqOfInteger = new SequenceOfType(IntegerType.getInstance());
		SequenceOf seqof = new SequenceOf(seqOfInteger);
		// Order is kept: {3, 7} becomes the integers 3 then 7. An empty array gives an empty
		// number list.
		for (int i = 0; i < noticeNumber.length; i++) {
			seqof.add(new net.belrerix.pki.encoding.asn1.Integer(noticeNumber[i]));
		}
		// The organization goes in first and the numbers second, the positions the getters read.
		this.seq = new Sequence(type);
		seq.add(organization.getASN1Object());
		seq.add(seqof);
	}
	public DisplayText getOrganization() throws PkiException {
		return new DisplayText(seq.get(0));
	}
	
	public int[] getNoticeNumbers() throws PkiException {
		SequenceOf seqof = (SequenceOf)seq.get(1);
		int[] n = new int[seqof.size()];
		for (int i = 0; i < n.length; i++) {
			// Reads each element as an int via getIntegerValue. getNoticeNumbersValue reads the
			// same elements as BigInteger via getValue.
			n[i] = ((net.belrerix.pki.encoding.asn1.Integer)seqof.get(i)).getIntegerValue();
		}
		return n;
	}
	
	public BigInteger[] getNoticeNumbersValue() throws PkiException {
		SequenceOf seqof = (SequenceOf)seq.get(1);
		BigInteger[] n = new BigInteger[seqof.size()];
		for (int i = 0; i < n.length; i++) {
			n[i] = ((net.belrerix.pki.encoding.asn1.Integer)seqof.get(i)).getValue();
		}
		return n;
	}
	
	public Sequence getASN1Object() throws PkiException {
		return seq;
	}
	public static SequenceType getASN1Type() {
		return type;
	}
}
