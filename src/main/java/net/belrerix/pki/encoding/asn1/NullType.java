/*
 * A single shared instance describes NULL. It writes no content, accepts only primitive empty
 * content on decode and returns the shared Null, and refuses indefinite length.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NullType extends ASN1Type {
	private static final NullType value = new NullType();
	
	private NullType() {
		
	}
	
	public static NullType getInstance() {
		return value;
	}
	
	public boolean match(ASN1Object v) {
		return (v instanceof Null);
	}
	
	/**
	 * NULL has zero content octets, so nothing is written.
	 */
	protected void encodeContent(OutputStream out, ASN1Object value)
			throws IOException, ASN1Exception {
		
	}
	
	protected ASN1Object decodeContent(boolean isConstructed, byte[] content)
			throws ASN1Exception {
		if (isConstructed) {
			throw new ASN1Exception("null must be primitive");
		}
		if (content.length != 0) {
			throw new ASN1Exception("the length of null contents octets must be 0");
		}
		// Decoding yields the shared instance, whose type is NullType, instead of a new object.
		return Null.getInstance();
	}

	protected ASN1Object decodeIndefiniteFormContent(InputStream in, ASN1Object.LongOutputParam decodeLen)
	        throws IOException, ASN1Exception {
	    throw new ASN1Exception("null does not support indefinite form length");
    }

	public boolean equals(Object obj) {
		if (!(obj instanceof NullType)) {
			return false;
		}
		return true;
	}

    @Override
    protected boolean matchTag(int tagClass, boolean constructed, int tagNum) {
        return tagClass == 0 && !constructed && tagNum == 5;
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

    protected boolean matchContent(boolean constructed, boolean indefiniteForm, InputStream in, long len) throws IOException {
        if (constructed) {
            return false;
        }
        // A match succeeds only for empty content, the same rule decodeContent enforces, and no
        // bytes are read.
        return len == 0;
    }
}
