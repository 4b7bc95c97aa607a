/*
 * Singleton describing BOOLEAN for the encoder: it writes the single value octet, rebuilds a
 * Boolean from exactly one primitive octet, and refuses constructed or indefinite-length forms in
 * both the decode and match paths.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BooleanType extends ASN1Type {
	
	private final static BooleanType value = new BooleanType();
	
	private BooleanType() {}
	
	public static BooleanType getInstance() {
		return value;
	}
	
    protected void encodeContent(OutputStream output, ASN1Object me)
    		throws IOException, ASN1Exception {
    	Boolean bool = (Boolean) me;
    	// Writes the raw stored octet, so a Boolean made from 0x01 is written as 0x01, not turned
    	// into 0xFF.
    	output.write(bool.getValue());
    }
    
    public boolean match(ASN1Object object) {
    	return object instanceof Boolean;
    }

    protected ASN1Object decodeContent(boolean constructed, byte[] octets)
        throws ASN1Exception {
    	if (constructed) {
    		throw new ASN1Exception("boolean must be primitive");
    	}
    	// A definite length other than 1 is malformed; an empty or two-octet body throws here.
    	if (octets.length != 1) {
    		throw new ASN1Exception("the length of boolean contents octets must be 1");
    	}
    	return new Boolean(octets[0]);
    }
    
	protected ASN1Object decodeIndefiniteFormContent(InputStream input, ASN1Object.LongOutputParam consume)
		throws IOException, ASN1Exception {
		// Booleans never come in the indefinite form, which matchLengthForm also refuses.
		throw new ASN1Exception("boolean does not support indefinite form length");
	}
	
	public boolean equals(Object obj) {
		return obj instanceof BooleanType;
	}

	protected boolean matchTag(int tagClass, boolean constructed, int tagNumber) {
		if (tagClass != 0) return false;
		if (constructed) return false;
		return tagNumber == 1;
	}

	protected boolean matchLengthForm(boolean indefinite) {
		// Boolean only supports the definite form of length encoding.
		return !indefinite;
	}

	protected boolean matchConstructed(boolean constructed) {
		// Boolean is a primitive type
		return !constructed;
	}

	protected boolean matchContent(boolean constructed, boolean indefinite,
			InputStream input, long contentLength) throws IOException {
		if (constructed) {
			return false;
		}
		if (contentLength != 1) {
			return false;
		}
		// Skips the single content octet without inspecting it, leaving the stream positioned
		// after this element.
		input.skip(1);
		return true;
	}
	
	protected boolean matchIndefiniteFormContent(boolean constructed, InputStream input
			,ASN1Object.LongOutputParam consume) throws IOException {
		return false;
	}
}
