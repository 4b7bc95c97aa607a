/*
 * Singleton type descriptor for UTF8String (UNIVERSAL 12). Encoding writes the object's stored
 * UTF-8 bytes as the content. Decoding builds a UTF8String from primitive bytes, from constructed
 * content flattened by OctetStringType, or from indefinite-length content read from the stream.
 * Matching delegates entirely to OctetStringType with no extra limit, so neither the length nor
 * the validity of the UTF-8 bytes is examined at match time.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * UTF8String 类型
 */
public final class UTF8StringType extends ASN1Type {
	/**
	 * Shared instance returned by getInstance; the constructor is private.
	 */
	private static final UTF8StringType value = new UTF8StringType();

	private UTF8StringType() {
	}

	public static UTF8StringType getInstance() {
		return value;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#encodeContent(java.io.OutputStream, net.belrerix.pki.encoding.asn1.ASN1Object)
	 */
	@Override
	protected void encodeContent(OutputStream out, ASN1Object object) throws IOException, ASN1Exception {
		UTF8String utf8String = (UTF8String) object;
		// The stored content bytes form the whole content, with no re-encoding of the Java string.
		out.write(utf8String.getValue());
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#match(net.belrerix.pki.encoding.asn1.ASN1Object)
	 */
	@Override
	public boolean match(ASN1Object object) {
		return object instanceof UTF8String;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#decodeContent(boolean, byte[])
	 */
	@Override
	protected ASN1Object decodeContent(boolean constructed, byte[] encode) throws ASN1Exception {
		// Primitive bytes are used directly; constructed content is joined by OctetStringType
		// first, then decoded as UTF-8 like primitive content.
		if (constructed == false)
			return new UTF8String(encode);
		else
			return new UTF8String(OctetStringType.decodeConstructedContent(encode));
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#decodeIndefiniteFormContent(java.io.InputStream, net.belrerix.pki.encoding.asn1.ASN1Object.LongOutputParam)
	 */
	@Override
	protected ASN1Object decodeIndefiniteFormContent(InputStream in, ASN1Object.LongOutputParam contentLengthParam) throws IOException, ASN1Exception {
		// contentLengthParam is forwarded so that OctetStringType fills in the length it read.
		return new UTF8String(OctetStringType.decodeIndefiniteLengthFormContent(in, contentLengthParam));
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		// Stateless type, so all instances compare equal.
		return (o instanceof UTF8StringType);
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#matchContent(boolean, boolean, java.io.InputStream, long)
	 */
	@Override
	protected boolean matchContent(boolean lengthForm, boolean constructed, InputStream in, long length) throws IOException {
		// A fresh LongOutputParam receives the summed length and is then dropped, because any
		// content length is acceptable for UTF8String.
		return OctetStringType.internalMatchContent(lengthForm, constructed, in, length, new ASN1Object.LongOutputParam());
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#matchIndefiniteFormContent(boolean, java.io.InputStream, net.belrerix.pki.encoding.asn1.ASN1Object.LongOutputParam)
	 */
	@Override
	protected boolean matchIndefiniteFormContent(boolean constructed, InputStream in, ASN1Object.LongOutputParam contentLength) throws IOException {
		// contentLength is forwarded for the caller; the extra parameter only collects a summed
		// length that is not needed here.
		return OctetStringType.internalMatchIndefiniteFormContent(constructed, in, contentLength, new ASN1Object.LongOutputParam());
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#matchConstructed(boolean)
	 */
	@Override
	protected boolean matchConstructed(boolean constructed) {
		// Both primitive and constructed forms are allowed.
		return true;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#matchLengthForm(boolean)
	 */
	@Override
	protected boolean matchLengthForm(boolean lengthForm) {
		// Both length forms are allowed.
		return true;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#matchTag(int, boolean, int)
	 */
	@Override
	protected boolean matchTag(int tagClass, boolean isConstructed, int tagNumber) {
		// UNIVERSAL 12
		return (tagClass == 0 && tagNumber == 12);
	}
}
