/*
 * Singleton type descriptor for ASN.1 GraphicString under universal tag 25. Encoding writes the
 * object's byte array as it is. Decoding builds a GraphicString from the bytes directly, or from
 * bytes gathered by OctetStringType helpers for the other forms. Content matching is left wholly
 * to OctetStringType, with no check of the bytes themselves.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *
 * ASN.1 GraphicString
 *
 *<p>
 *As with OctetString the data found in the GraphicString object is a byte array.
 */
public final class GraphicStringType extends ASN1Type {
    private GraphicStringType() {
    }

    private final static GraphicStringType value = new GraphicStringType();

    public static GraphicStringType getInstance() {
        return GraphicStringType.value;
    }

    protected void encodeContent(OutputStream os, ASN1Object value) throws IOException, ASN1Exception {
        os.write(((GraphicString) value).getValue());
    }

    protected ASN1Object decodeContent(boolean indefinite, byte[] value) throws ASN1Exception {
        if (!indefinite)
            return new GraphicString(value);
        return new GraphicString(OctetStringType.decodeConstructedContent(value));
    }

    protected ASN1Object decodeIndefiniteFormContent(InputStream is, ASN1Object.LongOutputParam indefiniteOffset) throws IOException, ASN1Exception {
        return new GraphicString(OctetStringType.decodeIndefiniteLengthFormContent(is, indefiniteOffset));
    }

	protected boolean matchContent(boolean tag, boolean indefinite, InputStream is, long dataLen) throws IOException {
		ASN1Object.LongOutputParam param = new ASN1Object.LongOutputParam();
		// The length OctetStringType reports in param is not used, so any content it accepts
		// matches.
		return OctetStringType.internalMatchContent(tag, indefinite, is, dataLen, param);
	}

	protected boolean matchIndefiniteFormContent(boolean tag, InputStream is, ASN1Object.LongOutputParam indefiniteOffset) throws IOException {
		ASN1Object.LongOutputParam indefiniteFormParam = new ASN1Object.LongOutputParam();
		// As with matchContent, the reported length is ignored and the OctetStringType result
		// decides alone.
		return OctetStringType.internalMatchIndefiniteFormContent(tag, is, indefiniteOffset, indefiniteFormParam);
	}

    protected boolean matchTag(int tc, boolean constructed, int tn) {
        // Accepts universal class and tag 25. The constructed flag is ignored here, and
        // matchConstructed accepts both forms.
        return (tc == 0 && tn == 25);
    }

    protected boolean matchConstructed(boolean constructed) {
        return true;
    }

    protected boolean matchLengthForm(boolean indefinite) {
        return true;
    }

    public boolean match(ASN1Object value) {
        return value instanceof GraphicString;
    }

    public boolean equals(Object object) {
        // Every GraphicStringType compares equal, since the private constructor leaves only the
        // one shared instance.
        return object instanceof GraphicStringType;
    }
}
