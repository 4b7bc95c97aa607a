/*
 * Singleton type descriptor that writes and reads GeneralizedTime content under universal tag 24.
 * Encoding writes the object's stored bytes. Decoding hands plain content straight to the
 * GeneralizedTime byte constructor, and passes other forms through OctetStringType helpers first.
 * Matching checks the tag, then the content length, and for short content with tag false it runs
 * the full parser.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *
 * ASN.1 GeneralizedTime
 *
 */
public final class GeneralizedTimeType extends ASN1Type {
    private GeneralizedTimeType() {
    }

    /**
     * Shared instance; equals treats every GeneralizedTimeType as equal.
     */
    private final static GeneralizedTimeType value = new GeneralizedTimeType();

    public static GeneralizedTimeType getInstance() {
        return GeneralizedTimeType.value;
    }

    protected void encodeContent(OutputStream os, ASN1Object value) throws IOException, ASN1Exception {
        os.write(((GeneralizedTime) value).getEncode());
    }

    protected ASN1Object decodeContent(boolean indefinite, byte[] value) throws ASN1Exception {
        // When indefinite is false the content is parsed as it is; otherwise
        // OctetStringType.decodeConstructedContent produces the bytes that are parsed.
        if (!indefinite)
            return new GeneralizedTime(value);
        return new GeneralizedTime(OctetStringType.decodeConstructedContent(value));
    }

    protected ASN1Object decodeIndefiniteFormContent(InputStream is, ASN1Object.LongOutputParam indefiniteOffset) throws IOException, ASN1Exception {
        return new GeneralizedTime(OctetStringType.decodeIndefiniteLengthFormContent(is, indefiniteOffset));
    }

	protected boolean matchContent(boolean tag, boolean indefinite, InputStream is, long dataLen) throws IOException {
		if (!tag) {
			// Fewer than 14 bytes cannot hold YYYYMMDDHHMMSS. Under 64 bytes the content is read
			// and parsed, so a bad date fails the match, and a parse error returns false instead
			// of being thrown.
			if (dataLen < 14) return false;
			if (dataLen < 64) {
				byte[] v = new byte[(int) dataLen];
				try {
					ASN1Object.readFull(is, v);
					new GeneralizedTime(v);
					return true;

				} catch (ASN1Exception ex) {
					return false;
				}
			}
		}
		ASN1Object.LongOutputParam hdr = new ASN1Object.LongOutputParam();
		// Longer content, or any content when tag is true, is only checked as an octet string, and
		// the length reported in hdr must reach 14.
		if (!OctetStringType.internalMatchContent(tag, indefinite, is, dataLen, hdr)) return false;
		return hdr.value >= 14;
	}

	protected boolean matchIndefiniteFormContent(boolean tag, InputStream is, ASN1Object.LongOutputParam indefiniteOffset) throws IOException {
		ASN1Object.LongOutputParam l = new ASN1Object.LongOutputParam();
		if (!OctetStringType.internalMatchIndefiniteFormContent(tag, is, indefiniteOffset, l)) return false;
		return l.value >= 14;
	}

    protected boolean matchTag(int tc, boolean constructed, int tn) {
        return (tc == 0 && tn == 24);
    }

    protected boolean matchConstructed(boolean constructed) {
        return true;
    }

    protected boolean matchLengthForm(boolean indefinite) {
        return true;
    }

    public boolean match(ASN1Object value) {
        return value instanceof GeneralizedTime;
    }

    public boolean equals(java.lang.Object value) {
        if (value instanceof GeneralizedTimeType) return true;
        return false;
    }
}
