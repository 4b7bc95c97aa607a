/*
 * Singleton type for the end-of-contents marker that closes indefinite-length constructed
 * encodings. It accepts only primitive, definite-length, tag-0 elements with empty contents, and
 * writes nothing as contents. Decoding valid contents yields the shared EndofContents instance.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final public class EndofContentsType extends ASN1Type {
	private final static EndofContentsType value = new EndofContentsType();
	
	private EndofContentsType() {}
	
	public static EndofContentsType getInstance() {
		return value;
	}

	protected void encodeContent(OutputStream output, ASN1Object object)
			throws IOException, ASN1Exception {
		// No content octets are written; the marker consists of only its tag and a zero length.
		return ;
	}

	public boolean match(ASN1Object object) {
		return object instanceof EndofContents;
	}

	protected ASN1Object decodeContent(boolean constructed, byte[] octets)
			throws ASN1Exception {
		if (constructed) {
    		throw new ASN1Exception("end of contents must be primitive");
		}
    	// Any content octet makes the marker malformed, so decoding throws instead of ignoring the
    	// octet.
    	if (octets.length != 0) {
    		throw new ASN1Exception("end of contents has not contents octets");
    	}
    	return EndofContents.getInstance();
	}

	protected ASN1Object decodeIndefiniteFormContent(InputStream input,
			ASN1Object.LongOutputParam consume) throws IOException, ASN1Exception {
		throw new ASN1Exception("end of contents does not support indefinite form length");
	}
	
	public boolean equals(Object obj) {
		return obj instanceof EndofContentsType;
	}

	/**
	 * Tag class 0 and tag number 0 with the constructed bit clear is the only tag this type
	 * claims.
	 */
	protected boolean matchTag(int tagClass, boolean constructed, int tagNumber) {
		if (tagClass != 0) return false;
		if (constructed) return false;
		return tagNumber == 0;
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
		// Nothing is read from the stream here because a valid marker has no contents to skip.
		return contentLength == 0;
	}

	public ASN1Object decode(byte[] b, int offset, int length) throws ASN1Exception {
		return null;
	}
	
	protected boolean matchIndefiniteFormContent(boolean constructed, InputStream input
			,ASN1Object.LongOutputParam consume) throws IOException {
		return false;
	}

}
