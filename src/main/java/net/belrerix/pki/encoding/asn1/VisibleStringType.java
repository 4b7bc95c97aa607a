/*
 * Singleton type descriptor for VisibleString (UNIVERSAL 26). Encoding writes the checked ASCII
 * bytes held by a VisibleString. Decoding passes primitive content, or content flattened by
 * OctetStringType, to the VisibleString byte constructor, which rejects characters outside the
 * visible range. Matching checks characters only for short primitive content; every other case
 * gets only OctetStringType's structural check, so decoding can still fail after a match.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * VisibleString 类型
 */
public final class VisibleStringType extends ASN1Type {
	/**
	 * Shared instance returned by getInstance; the constructor is private.
	 */
	private static final VisibleStringType value = new VisibleStringType();

	private VisibleStringType() {
	}

	public static VisibleStringType getInstance() {
		return value;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#encodeContent(java.io.OutputStream, net.belrerix.pki.encoding.asn1.ASN1Object)
	 */
	@Override
	protected void encodeContent(OutputStream out, ASN1Object object) throws IOException, ASN1Exception {
		VisibleString visibleString = (VisibleString) object;
		out.write(visibleString.getValue());
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#match(net.belrerix.pki.encoding.asn1.ASN1Object)
	 */
	@Override
	public boolean match(ASN1Object object) {
		return object instanceof VisibleString;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#decodeContent(boolean, byte[])
	 */
	@Override
	protected ASN1Object decodeContent(boolean constructed, byte[] encode) throws ASN1Exception {
		// The byte constructor throws ASN1Exception on any non-visible character, including after
		// a successful match on long or constructed content.
		if (constructed == false)
			return new VisibleString(encode);
		else
			return new VisibleString(OctetStringType.decodeConstructedContent(encode));
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#decodeIndefiniteFormContent(java.io.InputStream, net.belrerix.pki.encoding.asn1.ASN1Object.LongOutputParam)
	 */
	@Override
	protected ASN1Object decodeIndefiniteFormContent(InputStream in, ASN1Object.LongOutputParam contentLengthParam) throws IOException, ASN1Exception {
		// Character checks happen in the constructor after the indefinite-length content has been
		// collected.
		return new VisibleString(OctetStringType.decodeIndefiniteLengthFormContent(in, contentLengthParam));
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		// Stateless type, so all instances are equal.
		return (o instanceof VisibleStringType);
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#matchContent(boolean, boolean, java.io.InputStream, long)
	 */
	@Override
	protected boolean matchContent(boolean constructed, boolean lengthForm, InputStream in, long length) throws IOException {
		// Primitive content of 1 to 63 bytes is read fully and parsed, so a byte outside 0x20 to
		// 0x7E fails the match. Empty content, content of 64 bytes or more, and constructed
		// content take the octet-string path, where characters are not checked here. Example:
		// three bytes 'a', 'b', 0x07 return false, while a 100-byte primitive value skips the
		// character check.
		if (constructed == false && length > 0 && length < 64) {
			byte[] encode = new byte[(int) length];
			try {
				ASN1Object.readFull(in, encode);
				new VisibleString(encode);// 是否良构
			} catch (ASN1Exception ex) {
				return false;
			}
			return true;
		}
		return OctetStringType.internalMatchContent(constructed, lengthForm, in, length, new ASN1Object.LongOutputParam());
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#matchIndefiniteFormContent(boolean, java.io.InputStream, net.belrerix.pki.encoding.asn1.ASN1Object.LongOutputParam)
	 */
	@Override
	protected boolean matchIndefiniteFormContent(boolean constructed, InputStream in, ASN1Object.LongOutputParam contentLength) throws IOException {
		// The indefinite form gets no character check at match time; bad characters surface only
		// when decoding.
		return OctetStringType.internalMatchIndefiniteFormContent(constructed, in, contentLength, new ASN1Object.LongOutputParam());
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#matchConstructed(boolean)
	 */
	@Override
	protected boolean matchConstructed(boolean constructed) {
		// Both primitive and constructed forms are accepted.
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
		// UNIVERSAL 26
		return (tagClass == 0 && tagNumber == 26);
	}
}
