/*
 * Singleton type descriptor for UniversalString (UNIVERSAL 28). Encoding writes the stored
 * UTF-32BE bytes. Decoding flattens constructed or indefinite-length content through
 * OctetStringType and hands the bytes to UniversalString, whose constructor enforces the four-byte
 * unit size. Matching adds one rule on top of OctetStringType's checks: the total content length
 * must be a multiple of 4.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * UniversalString 类型
 */
public final class UniversalStringType extends ASN1Type {
	/**
	 * Shared instance returned by getInstance; the constructor is private.
	 */
	private static final UniversalStringType value = new UniversalStringType();

	private UniversalStringType() {
	}

	public static UniversalStringType getInstance() {
		return value;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#encodeContent(java.io.OutputStream, net.belrerix.pki.encoding.asn1.ASN1Object)
	 */
	@Override
	protected void encodeContent(OutputStream out, ASN1Object object) throws IOException, ASN1Exception {
		UniversalString universalString = (UniversalString) object;
		// Content is the stored byte array, written unchanged.
		out.write(universalString.getValue());
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#match(net.belrerix.pki.encoding.asn1.ASN1Object)
	 */
	@Override
	public boolean match(ASN1Object object) {
		return object instanceof UniversalString;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#decodeContent(boolean, byte[])
	 */
	@Override
	protected ASN1Object decodeContent(boolean constructed, byte[] encode) throws ASN1Exception {
		// Both branches end in the byte-array constructor, so a flattened length that is not a
		// multiple of 4 raises ASN1Exception here.
		if (constructed == false)
			return new UniversalString(encode);
		else
			return new UniversalString(OctetStringType.decodeConstructedContent(encode));
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#decodeIndefiniteFormContent(java.io.InputStream, net.belrerix.pki.encoding.asn1.ASN1Object.LongOutputParam)
	 */
	@Override
	protected ASN1Object decodeIndefiniteFormContent(InputStream in, ASN1Object.LongOutputParam contentLengthParam) throws IOException, ASN1Exception {
		// The byte-array constructor checks the length of the indefinite-length content, just as
		// it does for the other forms.
		return new UniversalString(OctetStringType.decodeIndefiniteLengthFormContent(in, contentLengthParam));
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		// Stateless type, so any instance equals any other.
		return (o instanceof UniversalStringType);
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#matchContent(boolean, boolean, java.io.InputStream, long)
	 */
	@Override
	protected boolean matchContent(boolean constructed, boolean lengthForm, InputStream in, long length) throws IOException {
		// UniversalString 每个字符占4字节
		if (constructed == false && length % 4 != 0)
			return false;
		// For primitive content, a length that is not a multiple of 4 has already returned false
		// without reading the stream. The summed length checked afterwards covers constructed
		// content. Example: segments of 4 and 6 bytes sum to 10 and fail, while 4 and 8 sum to 12
		// and pass.
		ASN1Object.LongOutputParam lengthParam = new ASN1Object.LongOutputParam();
		if (OctetStringType.internalMatchContent(constructed, lengthForm, in, length, lengthParam) == false)
			return false;
		return (lengthParam.value % 4 == 0);
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#matchIndefiniteFormContent(boolean, java.io.InputStream, net.belrerix.pki.encoding.asn1.ASN1Object.LongOutputParam)
	 */
	@Override
	protected boolean matchIndefiniteFormContent(boolean constructed, InputStream in, ASN1Object.LongOutputParam contentLength) throws IOException {
		// The indefinite form has no length up front, so the multiple-of-4 rule can only be
		// applied to the length summed while reading.
		ASN1Object.LongOutputParam lengthParam = new ASN1Object.LongOutputParam();
		if (!OctetStringType.internalMatchIndefiniteFormContent(constructed, in, contentLength, lengthParam))
			return false;
		return (lengthParam.value % 4 == 0);
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#matchConstructed(boolean)
	 */
	@Override
	protected boolean matchConstructed(boolean constructed) {
		// Both primitive and constructed forms pass here; the length rule is enforced in the match
		// methods.
		return true;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#matchLengthForm(boolean)
	 */
	@Override
	protected boolean matchLengthForm(boolean lengthForm) {
		// Both length forms are accepted.
		return true;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#matchTag(int, boolean, int)
	 */
	@Override
	protected boolean matchTag(int tagClass, boolean isConstructed, int tagNumber) {
		// UNIVERSAL 28
		return (tagClass == 0 && tagNumber == 28);
	}
}
