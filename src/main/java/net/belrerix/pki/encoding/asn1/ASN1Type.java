package net.belrerix.pki.encoding.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Describes an ASN1 type.<br>
 * ASN1Type encodes an ASN1Object as tag, length and content, and declares the
 * matching and decoding callbacks that every concrete type implements.
 * @see ASN1Object
 */
public abstract class ASN1Type {
    private static final int ConstructedBit = 0x20;

    /**
     * Encode.
     *
     * @param out the out
     * @param input the value
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws ASN1Exception the ASN1 exception
     */
    public void encode(OutputStream out, ASN1Object input) throws IOException, ASN1Exception {
        // The match check runs before any byte is written, so a mismatched value leaves the stream
        // untouched.
        if (!match(input)) {
            throw new ASN1Exception("value mismatch");
        }

        encodeTag(out, input.getTagClass(), input.isConstructed(), input.getTagNumber());
        // Indefinite form writes the 0x80 length octet, then the content, then the closing octets.
        // The content length is not consulted on this path.
        if (input.isIndefiniteFormLength()) {
            encodeIndefiniteFormLength(out);
            encodeContent(out, input);
            encodeEndOfContents(out);
        } else {
            // Definite form needs the content length before the content is written.
            encodeLength(out, input.getContentLength());
            encodeContent(out, input);
        }
    }

    /**
     * Encode.
     * @return the encoding
     * @param input the value
     * @throws ASN1Exception the ASN1 exception
     */
    public byte[] encode(ASN1Object input) throws ASN1Exception {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        try {
            encode(bao, input);
        } catch(IOException e) {
            // ByteArrayOutputStream does not fail on write, so this only rewraps the checked
            // exception.
            throw new ASN1Exception("ByteArrayOutputStream IOException");
        }
        return bao.toByteArray();
    }

    /**
     * Encode content.
     *
     * @param input the value
     * @return the byte[]
     * @throws ASN1Exception the asN1 exception
     */
    public byte[] encodeContent(ASN1Object input) throws ASN1Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            encodeContent(baos, input);
        } catch (IOException e) {
            throw new ASN1Exception("ByteArrayOutputStream IOException");
        }
        return baos.toByteArray();
    }

    //check the number and encode the tag from class, constructed flag and number
    private void encodeTag(OutputStream out, int tagClass, boolean isConstructed, int number) throws IOException, ASN1Exception {
        // tagClass is OR'ed into the first octet unshifted, so it must already occupy the top two
        // bits; 0 is UNIVERSAL.
        if (number < 0) {
            throw new ASN1Exception("Tag Number is negative,the value is " + number);
        }

        byte[] tag = new byte[getEncodeTagLength(number)];

        // High-tag-number form: the first octet carries 0x1f, then base-128 digits follow, most
        // significant first, with bit 8 set on all but the last. E.g. 200 gives class|0x1f, 0x81,
        // 0x48.
        if (number >= 31) {
            tag[0] = (byte)(tagClass | 0x1f);
            if (isConstructed) {
                tag[0] |= 0x20;
            }
            int tempnum = number;
            int i = 1;
            while (tempnum != 0) {
                // The octets are filled from the end. i == 1 is the final octet, the only one
                // without the continuation bit.
                tag[tag.length - i] = (byte)(tempnum & 0x7f);
                if (i != 1) {
                    tag[tag.length - i] |= 0x80;
                }
                tempnum >>>= 7;
                i++;
            }
        } else {
            // Numbers 0-30 fit in the low five bits of the single tag octet.
            tag[0] = (byte)(tagClass | number);
            if (isConstructed) {
                tag[0] |= 0x20;
            }
        }
        out.write(tag);
    }

    //check the length and encode the length
    private void encodeLength(OutputStream out, long length) throws IOException, ASN1Exception {
        if (length < 0) {
            throw new ASN1Exception("Length is negative,the value is " + length);
        }

        int len = getEncodeLengthLength(length);
        byte[] der = new byte[len];

        // Long form: the first octet is 0x80 plus the count of length octets, then the length
        // follows big-endian. E.g. 300 gives 0x82, 0x01, 0x2C.
        if (length >= 128) {
            der[0] = (byte)(0x80 | (len - 1));
            long tempLenght = length;
            int i = 1;
            while (tempLenght != 0) {
                der[der.length - i] = (byte)(0xff & tempLenght);
                tempLenght >>>= 8;
                i++;
            }
        } else {
            // Short form covers 0-127 in one octet.
            der[0] = (byte)(length);
        }

        out.write(der);
    }

    private void encodeIndefiniteFormLength(OutputStream out) throws IOException {
        out.write(0x80);
    }

    private void encodeEndOfContents(OutputStream out) throws IOException {
        out.write(new byte[] {(byte)0, (byte)0});
    }

    /**
     * get this ASN1Object's total encoding length, including tag and length.if
     * the length is indefinite, return -1.
     *
     * @param input the value
     * @return the length
     */
    long getEncodeLength(ASN1Object input) {
        int tagnumber = input.getTagNumber();
        long l = getEncodeTagLength(tagnumber);
        // Indefinite form has no fixed total, so this returns -1. Otherwise tag number 30 with 10
        // content octets gives 1 + 1 + 10 = 12.
        if (input.isIndefiniteFormLength()) {
            return -1;
        }
        long contentLength = input.getContentLength();
        l += getEncodeLengthLength(contentLength);
        l += contentLength;
        return l;
    }

    /**
     * Octets written by encodeLength: 1 below 128, otherwise one per significant byte plus the
     * leading count octet, so 300 needs 3.
     */
    private int getEncodeLengthLength(long length) {
        if (length < 128) {
            return 1;
        }
        long l = length;
        int count = 0;
        while (l != 0) {
            count++;
            l >>>= 8;
        }
        count++;
        return count;
    }

    /**
     * Octets written by encodeTag: 1 below 31, otherwise the initial octet plus one per 7-bit
     * group, so 200 needs 3.
     */
    private int getEncodeTagLength(int tagNumber) {
        if (tagNumber < 31) {
            return 1;
        }
        int tempTagNumber = tagNumber;
        int count = 1;
        while (tempTagNumber != 0) {
            count++;
            tempTagNumber >>>= 7;
        }
        return count;
    }

    /**
     * Decode this type's content and return the value. If the content is empty, this
     * function should return this type's empty value.
     *
     * @param isConstructed whether the encoding is constructed
     * @param content the content octets
     * @return the aSN1 object
     * @throws ASN1Exception the ASN1 exception
     */
    protected abstract ASN1Object decodeContent(boolean isConstructed, byte[] content) throws ASN1Exception;

    /**
     * Decode the content of an indefinite-length encoding.
     *
     * @param in the in
     * @param outParam the out param
     * @return the aSN1 object
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws ASN1Exception the aSN1 exception
     */
    protected abstract ASN1Object decodeIndefiniteFormContent(InputStream in, ASN1Object.LongOutputParam outParam) throws IOException, ASN1Exception;

    /**
     * Match.
     *
     * @param input the value
     * @return true, if successful
     */
    public abstract boolean match(ASN1Object input);

    /**
     * Match content.
     *
     * @param isIndefiniteForm the is indefinite form
     * @param isConstructed the is constructed
     * @param in the in
     * @param length the length
     * @return true, if successful
     * @throws IOException Signals that an I/O exception has occurred.
     */
    protected abstract boolean matchContent(boolean isIndefiniteForm, boolean isConstructed, InputStream in, long length) throws IOException;

    /**
     * Match indefinite form content.
     *
     * @param isConstructed the is constructed
     * @param in the in
     * @param outParam the out param
     * @return true, if successful
     * @throws IOException Signals that an I/O exception has occurred.
     */
    protected abstract boolean matchIndefiniteFormContent(boolean isConstructed, InputStream in, ASN1Object.LongOutputParam outParam) throws IOException;

    /**
     * Match constructed.
     *
     * @param isConstructed the is constructed
     * @return true, if successful
     */
    protected abstract boolean matchConstructed(boolean isConstructed);

    /**
     * Match length form.
     *
     * @param isIndefiniteForm the is indefinite form
     * @return true, if successful
     */
    protected abstract boolean matchLengthForm(boolean isIndefiniteForm);

    /**
     * Match tag.
     *
     * @param tagClass the tag class
     * @param isConstructed the is constructed
     * @param number the number
     * @return true, if successful
     */
    protected abstract boolean matchTag(int tagClass, boolean isConstructed, int number);

    //encode the value's content, without tag and length
    protected abstract void encodeContent(OutputStream out, ASN1Object input) throws IOException, ASN1Exception;
}
