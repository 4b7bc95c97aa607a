/*
 * Describes the universal BIT STRING type (class 0, tag 3) as a shared singleton that writes,
 * reads and pre-checks its contents. Primitive contents are one leading unused-bits octet followed
 * by the bit data. Constructed contents are a series of nested BIT STRING encodings gathered into
 * a list, either from a definite-length buffer or streamed until an end-of-contents marker. The
 * match methods walk the same encodings as the decode methods but only consume input to decide
 * whether a value fits.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public final class BitStringType extends ASN1Type {
	
	private final static BitStringType value = new BitStringType();
	
	private BitStringType() {}
	
	public static BitStringType getInstance() {
		return value;
	}
	
    /**
     * Writes the unused-bits count as a single octet before the data octets, so a value with 3
     * unused bits and data {A0} yields contents 03 A0.
     */
    protected void encodeContent(OutputStream output, ASN1Object object) throws IOException, ASN1Exception {
        BitString s = (BitString) object;
        output.write(s.getUnusedBits());
        output.write(s.getValue());
    }
    
    public boolean match(ASN1Object object) {
    	return object instanceof BitString;
    }

    protected ASN1Object decodeContent(boolean constructed, byte[] octets) throws ASN1Exception {
    	if (!constructed) {
    		if (octets.length < 1) throw new ASN1Exception("the length of bitstring contents octets must >=1");
    		// Strips the leading unused-bits octet: a two-octet body 05 E0 becomes unused count 5
    		// with data {E0}, and a one-octet body gives empty data.
    		byte[] b = new byte[octets.length-1];
    		System.arraycopy(octets, 1, b, 0, b.length);
    		return new BitString(octets[0],b);
    	} else {
    		try {
    			ByteArrayInputStream bais = new ByteArrayInputStream(octets);
    			ArrayList<BitString> list = new ArrayList<BitString>();
        		// Each nested segment is decoded in turn from the buffer; decoded objects that are
        		// not BitString are dropped rather than rejected.
        		while (bais.available() > 0) {
        			ASN1Object.LongOutputParam consume = new ASN1Object.LongOutputParam();
        			ASN1Object obj = ASN1Object.decode(bais, BitStringType.getInstance(), consume);
        			if (obj instanceof BitString) {
        				list.add((BitString)obj);
        			}
        		}
        		return new BitString(list);
    		} catch (IOException e) {
    			throw new ASN1Exception("read content fail");
    		}
    	}
    }
    
    protected ASN1Object decodeIndefiniteFormContent(InputStream input
			,ASN1Object.LongOutputParam consume) throws IOException, ASN1Exception {
    	// A one-off choice lets each step accept either another segment or the terminating
    	// end-of-contents, whose arrival ends the loop.
    	ChoiceType type = new ChoiceType();
    	type.add("bitString", this);
    	type.add("endofContents", EndofContentsType.getInstance());
    	
    	ASN1Object.LongOutputParam c = new ASN1Object.LongOutputParam();
    	ArrayList<BitString> list = new ArrayList<BitString>();
    	
    	long total = 0;
    	for (;;) {
    		ASN1Object obj = ASN1Object.decode(input,type,c);
    		// The running total includes the end-of-contents encoding, so the caller learns every
    		// octet read.
    		total += c.value;
    		if (obj instanceof BitString) {
    			list.add((BitString)obj);
    		} else {
    			break;
    		}
    	}
    	
    	consume.value = total;
    	return new BitString(list);
    }

	public boolean equals(Object obj) {
		return obj instanceof BitStringType;
	}

	protected boolean matchTag(int tagClass, boolean constructed, int tagNumber) {
		if (tagClass != 0) return false;
		return tagNumber == 3;
	}

	protected boolean matchLengthForm(boolean indefinite) {
		return true;
	}
	
	protected boolean matchConstructed(boolean constructed) {
		return true;
	}

	protected boolean matchContent(boolean constructed, boolean indefinite,
			InputStream input, long contentLength) throws IOException {
		if (!constructed) {
			// The first content octet is the unused-bits count and must be in 0..7; the rest of
			// the body is skipped unread.
			if (contentLength < 1) return false;
			int b = input.read();
			if (b == -1) return false;
			if (b < 0 || b > 7) return false;
			input.skip(contentLength-1);
			return true;
		} else {
			if (!indefinite) {
				return false; 
			}
			// Each nested match reports the octets it consumed, which are subtracted until the
			// declared length is used up.
			while (contentLength > 0) {
				ASN1Object.LongOutputParam consume = new ASN1Object.LongOutputParam();
				if (!ASN1Object.match(indefinite, input, BitStringType.getInstance(), consume)) {
					return false;
				}
				contentLength -= consume.value;
			}
			if (contentLength != 0) return false;
			return true;
		}
	}
	
	protected boolean matchIndefiniteFormContent(boolean constructed, InputStream input
			,ASN1Object.LongOutputParam consume) throws IOException {
		ChoiceType type = new ChoiceType();
		try {
			type.add("bitString", this);
			type.add("endofContents", EndofContentsType.getInstance());
		} catch (ASN1Exception e) {
			return false;
		}
		long total = 0;
		ASN1Object.LongOutputParam c = new ASN1Object.LongOutputParam();
		// Loops until the end-of-contents marker matches; any element that matches neither choice
		// member ends the check with false.
		for (;;) {
			ASN1Type t = ASN1Object.getMatchType(constructed, input,type, c);
			if (t == null) return false;
			total += c.value;
			if (t instanceof EndofContentsType) {
				consume.value = total;
				return true;
			}
		}
	}
}
