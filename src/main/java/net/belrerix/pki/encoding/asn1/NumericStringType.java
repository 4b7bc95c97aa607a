/*
 * A single shared instance describes NumericString and accepts primitive and constructed encodings
 * in either length form. Constructed and indefinite-length content is first reassembled into plain
 * bytes by OctetStringType helpers, and NumericString then validates the characters. Matching also
 * delegates to OctetStringType, except for short primitive content.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NumericStringType extends ASN1Type {
	private static final NumericStringType value = new NumericStringType();
	
	private NumericStringType() {
		
	}
	
	public static NumericStringType getInstance() {
		return value;
	}

    protected void encodeContent(OutputStream out, ASN1Object value)
			throws IOException, ASN1Exception {
		out.write(((NumericString)value).getValue());
	}

	public boolean match(ASN1Object v) {
		return (v instanceof NumericString);
	}

    protected ASN1Object decodeContent(boolean isConstructed, byte[] content) throws ASN1Exception {
        if (!isConstructed) {
            return new NumericString(content);
        }
        // Constructed content is reassembled into one byte array before validation.
        return new NumericString(OctetStringType.decodeConstructedContent(content));
    }

	protected ASN1Object decodeIndefiniteFormContent(InputStream in, ASN1Object.LongOutputParam decodeLen)
            throws IOException, ASN1Exception {
		return new NumericString(OctetStringType.decodeIndefiniteLengthFormContent(
		        in, decodeLen));
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof NumericStringType)) {
			return false;
		}
		return true;
	}

    protected boolean matchTag(int tagClass, boolean constructed, int tagNum) {
        // The constructed flag is not tested, because a NumericString may arrive primitive or
        // constructed.
        return tagClass == 0 && tagNum == 18;
    }

    protected boolean matchLengthForm(boolean indefiniteForm) {
        return true;
    }

    protected boolean matchConstructed(boolean constructed) {
        return true;
    }

    protected boolean matchIndefiniteFormContent(boolean constructed,
            InputStream in, ASN1Object.LongOutputParam decodeLen) throws IOException {
        return OctetStringType.internalMatchIndefiniteFormContent(
                constructed, in, decodeLen, new ASN1Object.LongOutputParam());
    }

    protected boolean matchContent(boolean constructed, boolean indefiniteForm, InputStream in, long len) throws IOException {
        if (!constructed) {
            // short primitive content is checked character by character
            if (len > 0 && len < 64) {
                // The cast to int cannot truncate because len is below 64. If any char is not a
                // digit or space, the constructor throws and the match returns false; for example,
                // content "12a" fails.
                byte value[] = new byte[(int)len];
                try {
                    ASN1Object.readFull(in, value);
                    new NumericString(value);
                    return true;
                } catch (ASN1Exception e) {
                    return false;
                }
            }
        }
        // Empty, longer or constructed content goes to OctetStringType.internalMatchContent, so
        // this method does not check its characters.
        return OctetStringType.internalMatchContent(
                constructed, indefiniteForm, in, len, new ASN1Object.LongOutputParam());
    }
}
