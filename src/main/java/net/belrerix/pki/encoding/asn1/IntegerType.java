/*
 * A single shared instance describes a primitive, definite-length INTEGER. It writes an Integer's
 * stored content octets, decodes content into an Integer, and answers the tag, length-form and
 * content match checks.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IntegerType extends ASN1Type {
	private static final IntegerType value = new IntegerType();
	
	private IntegerType() {
		
	}
	
	public static IntegerType getInstance() {
		return value;
	}
	
	public boolean match(ASN1Object v) {
		return (v instanceof Integer);
	}
	
	protected void encodeContent(OutputStream out, ASN1Object value)
			throws IOException, ASN1Exception {
		out.write(((Integer)value).getContentEncode());
	}
	
	protected ASN1Object decodeContent(boolean isConstructed, byte[] content)
			throws ASN1Exception {
		if (isConstructed) {
			throw new ASN1Exception("integer must be primitive");
		}
		return new Integer(content);
	}
	
	protected ASN1Object decodeIndefiniteFormContent(InputStream in, ASN1Object.LongOutputParam decodeLen)
            throws IOException, ASN1Exception {
	    throw new ASN1Exception("integer does not support indefinite form length");
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof IntegerType)) {
			return false;
		}
		// Every IntegerType is equal to every other, since the type has no state.
		return true;
	}

    @Override
    protected boolean matchTag(int tagClass, boolean constructed, int tagNum) {
        return tagClass == 0 && !constructed && tagNum == 2;
    }

    @Override
    protected boolean matchLengthForm(boolean indefiniteForm) {
        return !indefiniteForm;
    }

    protected boolean matchConstructed(boolean constructed) {
        return !constructed;
    }

    @Override
    protected boolean matchIndefiniteFormContent(boolean constructed, InputStream in, ASN1Object.LongOutputParam decodeLen) throws IOException {
        return false;
    }

    /**
     * Only the length is checked here: empty content fails, and otherwise the len bytes are
     * skipped without inspecting their values.
     */
    protected boolean matchContent(boolean constructed, boolean indefiniteForm, InputStream in, long len) throws IOException {
        if (constructed) {
            return false;
        }
        if (len == 0) {
            return false;
        }
        long remaining = len;
        while (remaining > 0) {
            // skip may return 0 before the end of the stream, so a single read then decides. A
            // result of -1 means fewer than len bytes were left; otherwise that byte counts as
            // one. For example, with len 3, a skip returning 0 then 2 consumes 1 and then 2 bytes.
            long n = in.skip(remaining);
            if (n <= 0) {
                if (in.read() < 0) {
                    return false;
                }
                n = 1;
            }
            remaining -= n;
        }
        return true;
    }
}
