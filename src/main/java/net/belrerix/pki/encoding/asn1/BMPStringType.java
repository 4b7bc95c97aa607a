package net.belrerix.pki.encoding.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The BMPString type is used to declare an ASN.1 BMPString type.
 */
public final  class  BMPStringType extends ASN1Type {

    /**
     * Single shared instance. equals treats every BMPStringType as equal.
     */
    private static final BMPStringType value = new BMPStringType();

    private BMPStringType() {
    }

    /**
     * Get an instance for BMPStringType
     *
     * @return the BMPStringType instance
     */
    public static BMPStringType getInstance() {
        return value;
    }

    /**
     * Encode the content of BMPString.
     *
     * @param out the out
     * @param input the ASN1Object instance for BMPString
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws ASN1Exception the ASN1 exception
     */
    @Override
    protected void encodeContent(OutputStream out, ASN1Object input) throws IOException, ASN1Exception {
        out.write(((BMPString)input).getValue());
        return;
    }

    /**
     * Match the object of BMPString.
     *
     * @param input the ASN1 Object
     * @return true,if the type is matched ; false,other else.
     */
    @Override
    public boolean match(ASN1Object input) {
        if(input instanceof BMPString) {
            return true;
        }
        return false;
    }
    /**
     * Decode the content of a BMPString.
     * @param isConstructed whether the encoding is constructed
     * @param content the content octets without tag and length
     */
    @Override
    protected ASN1Object decodeContent(boolean isConstructed, byte[] content) throws ASN1Exception {
        if(!isConstructed) {
            return new BMPString(content);
        }else {
            // Constructed content: the OCTET STRING segments are joined first, then the joined
            // octets are paired into characters.
            return new BMPString(OctetStringType.decodeConstructedContent(content));
        }
    }

    @Override
    protected ASN1Object decodeIndefiniteFormContent(InputStream in, ASN1Object.LongOutputParam outParam)
    throws IOException, ASN1Exception {
        // Read as OCTET STRING segments. An odd total is rejected by the BMPString constructor.
        byte[] value = OctetStringType.decodeIndefiniteLengthFormContent(in, outParam);
        return new BMPString(value);
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof BMPStringType) {
            return true;
        }
        return false;
    }
    /**
     * Checks whether the content matches a BMPString: it must match as OCTET STRING
     * content and the total number of octets must be even.
     *
     * @param isConstructed whether the encoding is constructed
     * @param length the content length
     * @return true: if the content matches a BMPString;false : otherwise.
     */
    @Override
    protected boolean matchContent(boolean isConstructed, boolean decodeOctetString, InputStream in, long length) throws IOException {
        // When isConstructed is false, an odd length fails without reading the stream.
        if(!isConstructed && length % 2 !=0) {
            return false;
        }
        ASN1Object.LongOutputParam totleLength = new ASN1Object.LongOutputParam();
        if (OctetStringType.internalMatchContent(isConstructed, decodeOctetString, in, length, totleLength)) {
            // Only the total across all segments must be even; single segments may be odd.
            if (totleLength.value % 2 == 0) {
                return true;
            }
        }

        return false;
    }

    //A BMPString may be primitive or constructed
    @Override
    protected boolean matchConstructed(boolean isConstructed) {
        return true;
    }

    @Override
    protected boolean matchIndefiniteFormContent(boolean isConstructed, InputStream in, ASN1Object.LongOutputParam outParam)
    throws IOException {
        ASN1Object.LongOutputParam total = new ASN1Object.LongOutputParam();
        if (OctetStringType.internalMatchIndefiniteFormContent(isConstructed, in, outParam, total)) {
            // Same rule as matchContent: the total of the gathered octets must be even.
            if (total.value % 2 == 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected boolean matchLengthForm(boolean isIndefiniteForm) {
        return true;
    }


    @Override
    protected boolean matchTag(int tagClass, boolean isConstructed, int number) {
        // Only universal tag 30 matches, primitive or constructed.
        if (tagClass == 0 && number == 30) {
            return true;
        } else {
            return false;
        }
    }

}
