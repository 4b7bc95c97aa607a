/*
 * Singleton type for GeneralString (universal tag 27) that accepts primitive or constructed and
 * definite or indefinite forms. Reading and matching of the contents are handed to OctetStringType
 * helpers, which reassemble segmented bodies into one octet array. GeneralString therefore follows
 * the same segmentation rules as OCTET STRING.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final public class GeneralStringType extends ASN1Type {
	private final static GeneralStringType value = new GeneralStringType();
	
	private GeneralStringType() {}
	
	public static GeneralStringType getInstance() {
		return value;
	}

	protected void encodeContent(OutputStream output, ASN1Object me)
    		throws IOException, ASN1Exception {
    	GeneralString s = (GeneralString) me;
    	output.write(s.getValue());
    }

    public boolean match(ASN1Object object) {
		return object instanceof GeneralString;
	}

	protected ASN1Object decodeContent(boolean constructed, byte[] octets)
	    throws ASN1Exception {
		if (!constructed) {
			return new GeneralString(octets);
		} else {
			// A constructed body is flattened into one array by the OctetStringType helper before
			// it is wrapped.
			return new GeneralString(OctetStringType.decodeConstructedContent(octets));
		}
	}
	
	protected ASN1Object decodeIndefiniteFormContent(InputStream input, ASN1Object.LongOutputParam consume)
	    throws IOException, ASN1Exception {
		// The helper reads segments up to the end marker and reports the octets consumed through
		// consume.
		return new GeneralString(OctetStringType.decodeIndefiniteLengthFormContent(input, consume));
	}
	
	public boolean equals(Object obj) {
		return obj instanceof GeneralStringType;
	}

	protected boolean matchTag(int tagClass, boolean constructed, int tagNumber) {
		if (tagClass != 0) return false;
		return tagNumber == 27;
	}

	protected boolean matchLengthForm(boolean indefinite) {
		return true;
	}

	protected boolean matchConstructed(boolean constructed) {
		return true;
	}
	
	protected boolean matchContent(boolean constructed, boolean indefinite,
			InputStream input, long contentLength) throws IOException {
		// A fresh output holder is passed because this check only needs the true or false result.
		return OctetStringType.internalMatchContent(constructed, indefinite
				,input, contentLength, new ASN1Object.LongOutputParam());
	}
	
	protected boolean matchIndefiniteFormContent(boolean constructed, InputStream input
			,ASN1Object.LongOutputParam consume) throws IOException {
		return OctetStringType.internalMatchIndefiniteFormContent(constructed
				,input, consume, new ASN1Object.LongOutputParam());
	}
}
