/*
 * Describes the TeletexString type to the ASN.1 decoder and encoder. matchTag accepts only
 * universal tag 20, while matchConstructed and matchLengthForm accept every form, so primitive,
 * constructed and indefinite-length encodings all decode. Content of the non-primitive forms goes
 * to OctetStringType's helpers, and each result is wrapped as a TeletexString. Encoding writes the
 * stored octets back as one content. One shared instance is reached through getInstance.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * TeletexString 类型
 */
public final class TeletexStringType extends ASN1Type {
	/**
	 * The single shared instance. equals treats every TeletexStringType as equal.
	 */
	private static final TeletexStringType value = new TeletexStringType();

	private TeletexStringType() {

	}

	public static TeletexStringType getInstance() {
		return value;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#encodeContent(java.io.OutputStream, net.belrerix.pki.encoding.asn1.ASN1Object)
	 */
	@Override
	protected void encodeContent(OutputStream out, ASN1Object object) throws IOException, ASN1Exception {
		// A value of any other class fails this cast with ClassCastException.
		TeletexString teletexString = (TeletexString) object;
		out.write(teletexString.getValue());
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#match(net.belrerix.pki.encoding.asn1.ASN1Object)
	 */
	@Override
	public boolean match(ASN1Object object) {
		return object instanceof TeletexString;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#decodeContent(boolean, byte[])
	 */
	@Override
	protected ASN1Object decodeContent(boolean constructed, byte[] encode) throws ASN1Exception {
		// A constructed encoding holds the string in nested segments, so it goes through
		// OctetStringType's constructed decoder before being wrapped; primitive content is the
		// value as it is.
		if (constructed == false)
			return new TeletexString(encode);
		else
			return new TeletexString(OctetStringType.decodeConstructedContent(encode));
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#decodeIndefiniteFormContent(java.io.InputStream, net.belrerix.pki.encoding.asn1.ASN1Object.LongOutputParam)
	 */
	@Override
	protected ASN1Object decodeIndefiniteFormContent(InputStream in, ASN1Object.LongOutputParam contentLengthParam) throws IOException, ASN1Exception {
		// The helper fills contentLengthParam with the octets it consumed, and ASN1Object.decode
		// adds that count to the header size to get the length of the whole element.
		return new TeletexString(OctetStringType.decodeIndefiniteLengthFormContent(in, contentLengthParam));
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		return (o instanceof TeletexStringType);
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#matchContent(boolean, boolean, java.io.InputStream, long)
	 */
	@Override
	protected boolean matchContent(boolean lengthForm, boolean constructed, InputStream in, long length) throws IOException {
		// Checking the content is delegated to OctetStringType, with a scratch output parameter
		// whose value is not used here.
		return OctetStringType.internalMatchContent(lengthForm, constructed, in, length, new ASN1Object.LongOutputParam());
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#matchIndefiniteFormContent(boolean, java.io.InputStream, net.belrerix.pki.encoding.asn1.ASN1Object.LongOutputParam)
	 */
	@Override
	protected boolean matchIndefiniteFormContent(boolean constructed, InputStream in, ASN1Object.LongOutputParam contentLength) throws IOException {
		// The collected length is discarded, because TeletexString has no content constraint.
		return OctetStringType.internalMatchIndefiniteFormContent(constructed, in, contentLength, new ASN1Object.LongOutputParam());
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#matchConstructed(boolean)
	 */
	@Override
	protected boolean matchConstructed(boolean constructed) {
		// Returning true for both forms lets constructed segments through, so the tag check alone
		// decides whether an element is a TeletexString.
		return true;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#matchLengthForm(boolean)
	 */
	@Override
	protected boolean matchLengthForm(boolean lengthForm) {
		return true;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#matchTag(int, boolean, int)
	 */
	@Override
	protected boolean matchTag(int tagClass, boolean isConstructed, int tagNumber) {
		// UNIVERSAL 20
		return (tagClass == 0 && tagNumber == 20);
	}
}
