/*
 * Singleton type for ENUMERATED: it writes the octets kept by the Enumerated value and decodes a
 * primitive body into one. It accepts only universal tag 10 in primitive, definite-length form.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final public class EnumeratedType extends ASN1Type {
	private final static EnumeratedType value = new EnumeratedType();
	
	private EnumeratedType() {}
	
	public static EnumeratedType getInstance() {
		return value;
	}
	
    protected void encodeContent(OutputStream output, ASN1Object me)
    		throws IOException, ASN1Exception {
    	Enumerated v = (Enumerated) me;
    	// The cached octets are written as they are, so decoded values are written back with their
    	// original encoding.
    	output.write(v.getEncode());
    }

    public boolean match(ASN1Object object) {
		return object instanceof Enumerated;
	}

	protected ASN1Object decodeContent(boolean constructed, byte[] octets)
	    throws ASN1Exception {
		if (constructed) {
    		throw new ASN1Exception("enumerated must be primitive");
    	}
		// An empty body is rejected by the Enumerated constructor.
		return new Enumerated(octets);
	}
	
	protected ASN1Object decodeIndefiniteFormContent(InputStream input, ASN1Object.LongOutputParam consume)
	    throws IOException, ASN1Exception {
		throw new ASN1Exception("enumerated does not support indefinite form length");
	}
	
	public boolean equals(Object obj) {
		return obj instanceof EnumeratedType;
	}

	protected boolean matchTag(int tagClass, boolean constructed, int tagNumber) {
		if (tagClass != 0) return false;
		if (constructed) return false;
		return tagNumber == 10;
	}

	protected boolean matchLengthForm(boolean indefinite) {
		return !indefinite;
	}

	protected boolean matchConstructed(boolean constructed) {
		return !constructed;
	}

	protected boolean matchContent(boolean constructed, boolean indefinite,
			InputStream input, long contentLength) throws IOException {
		if (constructed) {
			return false;
		}
		// Zero-length contents cannot hold an integer, so matching fails without reading; any
		// other body is skipped unread.
		if (contentLength == 0) {
			return false;
		}
		input.skip(contentLength);
		return true;
	}
	
	protected boolean matchIndefiniteFormContent(boolean constructed, InputStream input
			,ASN1Object.LongOutputParam consume) throws IOException {
		return false;
	}
}
