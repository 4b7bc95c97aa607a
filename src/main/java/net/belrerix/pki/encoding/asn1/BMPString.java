package net.belrerix.pki.encoding.asn1;

import java.io.UnsupportedEncodingException;

/**
 * A BMPString is an ASN.1 BMPString value, stored as UTF-16BE octets.
 */
public final class  BMPString  extends ASN1Object {

    /**
     * Holds the UTF-16BE encoding of string, rebuilt in init, never the caller's array.
     */
    private byte[] value;
    private ASN1Type type;
    /**
     * Create a BMPString from a java String
     *
     * @param bmpstring the java String
     * @throws ASN1Exception the ASN1 exception
     */
    public BMPString(String bmpstring) throws ASN1Exception {
        init(bmpstring, BMPStringType.getInstance());
    }
    //Create a BMPString from the content octets,
    //each character takes two octets, big-endian
    BMPString(byte[] value) throws ASN1Exception {
        // Each character takes two octets, so an odd count cannot be decoded.
        if (value.length % 2 != 0) {
            throw new ASN1Exception("bad BMPString Encode");
        }
        char[] chArray = new char[value.length/2];
        int index =0;
        for (int i = 0;i < value.length;) {
            // Octets are treated as unsigned. E.g. 0x00 0x41 gives 'A' and 0x04 0x1F gives U+041F.
            int temp = value[i] < 0 ? value[i] + 256 : value[i];
            temp<<=8;
            temp+=value[i+1] < 0? value[i+1] + 256:value[i+1];
            chArray[index] = (char)temp;
            i+=2;
            index++;
        }
        String temp = new String(chArray);
        init(temp, BMPStringType.getInstance());
    }

    private void init(String bmpstring,ASN1Type type) throws ASN1Exception {
        this.string = bmpstring;
        try {
            this.value = bmpstring.getBytes("UTF-16BE");
        } catch (UnsupportedEncodingException e) {
            throw new ASN1Exception("UTF-16BE enocode fail");
        }
        this.type = type;
    }

    @Override
    public long getContentLength() {
        // Two octets per UTF-16 code unit, so "AB" gives 4.
        return value.length;
    }
    @Override
    public ASN1Type getASN1Type() {
        return type;
    }

    /**
     * Get the java byte[] value.
     *
     * @return the byte[] value in UTF-16BE
     */
    public byte[] getValue() {
        return value;
    }


    private String string;
    public String getString() throws ASN1Exception {
        if (this.string == null) {
            throw new ASN1Exception("bad BMPString");
        }
        return string;
    }
    /**
     * true if and only if the value octets
     * of this BMPString are the same as those in the parameter test.
     * </p>
     * @param test the specified BMPString to compare with.
     * @return true,if this equals the specified BMPString. false,if the value of this didn't match that of the specified BMPString.
     */
    @Override
    public boolean equals(Object test) {
        // Equality compares the octets only; the type field is ignored.
        if(!(test instanceof BMPString)){
            return false;
        }else {
            BMPString testBMP = (BMPString)test;
            int thisLength = value.length;
            byte[] testContent = testBMP.getValue();
            int testLength = testContent.length;
            if(thisLength!=testLength) {
                return false;
            }
            for(int i = 0; i< thisLength; i++){
                if(testContent[i]!=value[i]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Get the ber-encoding's tag class.This value is UNIVERSAL.
     */
    @Override
    public int getTagClass() {
        return 0;
    }
    /**
     * Get the tag number of der-encoding.This value is 30.
     */
    @Override
    public int getTagNumber() {
        return 30;
    }    /**
     * Returns whether or not this BMPString is constructed.
     */
    @Override
    public boolean isConstructed() {
        return false;
    }
    /**
     * Returns whether or not this BMPString will be encoded to indefinite-form-length ber-encoding.
     */    @Override
    public boolean isIndefiniteFormLength() {
        return false;
    }
}
