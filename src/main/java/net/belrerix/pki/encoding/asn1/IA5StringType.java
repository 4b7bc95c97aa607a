/*
 * Singleton type descriptor for ASN.1 IA5String under universal tag 22. Encoding writes the
 * object's ASCII bytes. Decoding builds an IA5String from the bytes directly, or from bytes
 * produced by OctetStringType helpers for the other forms, and that constructor refuses non-ASCII
 * content. Matching parses short content when tag is false and otherwise defers to
 * OctetStringType.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *
 * ASN.1 IA5String
 *
 *
 */
public final class IA5StringType extends ASN1Type {
    private IA5StringType() {
    }

    private final static IA5StringType value = new IA5StringType();

    public static IA5StringType getInstance() {
        return IA5StringType.value;
    }

    protected void encodeContent(OutputStream os, ASN1Object value) throws IOException, ASN1Exception {
        os.write(((IA5String) value).getValue());
    }

    protected ASN1Object decodeContent(boolean indefinite, byte[] value) throws ASN1Exception {
        if (!indefinite)
            return new IA5String(value);
        return new IA5String(OctetStringType.decodeConstructedContent(value));
    }

    protected ASN1Object decodeIndefiniteFormContent(InputStream is, ASN1Object.LongOutputParam indefiniteOffset) throws IOException, ASN1Exception {
        return new IA5String(OctetStringType.decodeIndefiniteLengthFormContent(is, indefiniteOffset));
    }

    protected boolean matchTag(int tc, boolean constructed, int tn) {
        return (tc == 0 && tn == 22);
    }

	protected boolean matchContent(boolean tag, boolean indefinite, InputStream is, long dataLen) throws IOException {
		// Content of 1 to 63 bytes with tag false is read and parsed, so a byte above 0x7F fails
		// the match, and an ASN1Exception becomes false. Empty or longer content, or any content
		// with tag true, gets only the OctetStringType check.
		if (!tag && dataLen > 0 && dataLen < 64) {
			byte[] v = new byte[(int) dataLen];
			try {
				ASN1Object.readFull(is, v);
				new IA5String(v);
				return true;

			} catch (ASN1Exception ex) {
				return false;
			}
		}
		ASN1Object.LongOutputParam param = new ASN1Object.LongOutputParam();
		return OctetStringType.internalMatchContent(tag, indefinite, is, dataLen, param);
	}

	protected boolean matchIndefiniteFormContent(boolean tag, InputStream is, ASN1Object.LongOutputParam indefiniteOffset) throws IOException {
		ASN1Object.LongOutputParam indefiniteFormParam = new ASN1Object.LongOutputParam();
		// The length reported by OctetStringType is not used, so the match depends only on its
		// result.
		return OctetStringType.internalMatchIndefiniteFormContent(tag, is, indefiniteOffset, indefiniteFormParam);
	}

	protected boolean matchConstructed(boolean constructed) {
        return true;
    }

    protected boolean matchLengthForm(boolean indefinite) {
        return true;
    }

    public boolean match(ASN1Object value) {
        return value instanceof IA5String;
    }

    public boolean equals(Object value) {
        // All IA5StringType objects compare equal, matching the single shared instance.
        if (value instanceof IA5StringType) return true;
        return false;
    }
}
