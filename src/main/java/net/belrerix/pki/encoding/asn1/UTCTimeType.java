/*
 * Singleton ASN.1 type descriptor for UTCTime values (UNIVERSAL 23). encodeContent writes the
 * bytes held by a UTCTime. The decode methods build a UTCTime from primitive content, from
 * constructed content that OctetStringType first joins into one array, or from indefinite-length
 * content read off the stream. Matching probes the stream: short primitive content is parsed by
 * building a throwaway UTCTime. Other forms are checked by OctetStringType's helpers, after which
 * only the summed content length is tested against the 11-byte minimum.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * UTC time 类型
 */
public final class UTCTimeType extends ASN1Type {
	/**
	 * Shared instance handed out by getInstance; the private constructor prevents other instances
	 * from being made here.
	 */
	private static final UTCTimeType value = new UTCTimeType();

	private UTCTimeType() {
	}

	public static UTCTimeType getInstance() {
		return value;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#encodeContent(java.io.OutputStream, net.belrerix.pki.encoding.asn1.ASN1Object)
	 */
	@Override
	protected void encodeContent(OutputStream out, ASN1Object object) throws IOException, ASN1Exception {
		out.write(((UTCTime) object).getEncode());
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#match(net.belrerix.pki.encoding.asn1.ASN1Object)
	 */
	@Override
	public boolean match(ASN1Object object) {
		return object instanceof UTCTime;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#decodeContent(boolean, byte[])
	 */
	@Override
	protected ASN1Object decodeContent(boolean constructed, byte[] encode) throws ASN1Exception {
		// Primitive content goes to UTCTime unchanged; constructed content is first flattened by
		// OctetStringType, so both paths end in the same UTCTime parser.
		if (constructed == false)
			return new UTCTime(encode);
		else
			return new UTCTime(OctetStringType.decodeConstructedContent(encode));
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#decodeIndefiniteFormContent(java.io.InputStream, net.belrerix.pki.encoding.asn1.ASN1Object.LongOutputParam)
	 */
	@Override
	protected ASN1Object decodeIndefiniteFormContent(InputStream in, ASN1Object.LongOutputParam contentLengthParam) throws IOException, ASN1Exception {
		return new UTCTime(OctetStringType.decodeIndefiniteLengthFormContent(in, contentLengthParam));
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		// The type has no state, so any UTCTimeType equals any other.
		return (o instanceof UTCTimeType);
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#matchContent(boolean, boolean, java.io.InputStream, long)
	 */
	@Override
	protected boolean matchContent(boolean constructed, boolean lengthForm, InputStream in, long length) throws IOException {
		// Primitive content below 11 bytes is rejected without reading. Content of 11 to 63 bytes
		// is read fully and parsed, and any ASN1Exception means no match. Primitive content of 64
		// bytes or more, and every constructed encoding, falls through to the octet-string check
		// below. Example: length 13 reads 13 bytes and matches only if UTCTime accepts them;
		// length 5 returns false at once.
		if (constructed == false) {
			if (length < 11)// UTCTime最小长度为11字节
				return false;
			else if (length < 64) {
				byte[] encode = new byte[(int) length];
				try {
					ASN1Object.readFull(in, encode);
					new UTCTime(encode);
				} catch (ASN1Exception ex) {
					return false;
				}
				return true;

			}
		}
		// Receives the content length summed by the octet-string matcher, so constructed segments
		// totalling under 11 bytes are rejected.
		ASN1Object.LongOutputParam lengthParam = new ASN1Object.LongOutputParam();
		if (OctetStringType.internalMatchContent(constructed, lengthForm, in, length, lengthParam) == false)
			return false;
		return (lengthParam.value >= 11);
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#matchIndefiniteFormContent(boolean, java.io.InputStream, net.belrerix.pki.encoding.asn1.ASN1Object.LongOutputParam)
	 */
	@Override
	protected boolean matchIndefiniteFormContent(boolean constructed, InputStream in, ASN1Object.LongOutputParam contentLength) throws IOException {
		ASN1Object.LongOutputParam lengthParam = new ASN1Object.LongOutputParam();
		if (!OctetStringType.internalMatchIndefiniteFormContent(constructed, in, contentLength, lengthParam))
			return false;
		return (lengthParam.value >= 11);
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#matchConstructed(boolean)
	 */
	@Override
	protected boolean matchConstructed(boolean constructed) {
		// Both primitive and constructed encodings pass this check; the real checks are in
		// matchContent and matchTag.
		return true;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#matchLengthForm(boolean)
	 */
	@Override
	protected boolean matchLengthForm(boolean lengthForm) {
		// Definite and indefinite length forms are both accepted.
		return true;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Type#matchTag(int, boolean, int)
	 */
	@Override
	protected boolean matchTag(int tagClass, boolean isConstructed, int tagNumber) {
		// UNIVERSAL 23
		return (tagClass == 0 && tagNumber == 23);
	}
}
