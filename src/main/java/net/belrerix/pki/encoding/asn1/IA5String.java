/*
 * Holds an ASN.1 IA5String as both a Java string and its content bytes, one byte per char. Both
 * constructors go through init, which throws ASN1Exception on any char above 0x7F. Received bytes
 * are first decoded as UTF-8, so any byte of 0x80 or above turns into a char above 0x7F and is
 * refused. IA5StringType writes getValue, and equals compares these bytes.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.UnsupportedEncodingException;

/**
 *
 * ASN.1 IA5String
 *
 * <p>
 * This class supports the use of the ASCII characters.
 *
 *
 */
public final class IA5String extends ASN1Object {
    private ASN1Type type;
    /**
     * The string as given or decoded; getString returns it.
     */
    private String str;
    /**
     * ASCII bytes, one per char of str, written as content and compared by equals.
     */
    private byte[] value;

    public IA5String(String value) throws ASN1Exception {
        init(value, IA5StringType.getInstance());
    }

    IA5String(byte[] value) throws ASN1Exception {
        try {
            // UTF-8 is always supported by the Java platform, so this catch is not reached in
            // practice.
            init(new String(value, "UTF-8"), IA5StringType.getInstance());
        } catch (UnsupportedEncodingException ex) {
            throw new ASN1Exception("bad IA5String");
        }
    }

    private void init(String value, ASN1Type type) throws ASN1Exception {
        this.str = value;
        char[] c = value.toCharArray();
        this.value = new byte[c.length];
        // Each char is checked as it is copied, so "abc" gives bytes 0x61 0x62 0x63, while a char
        // above 0x7F stops init with an exception before type is set.
        for (int i = 0; i < c.length; i++) {
            if (isIA5Char(c[i]))
                this.value[i] = (byte) c[i];
            else
                throw new ASN1Exception("bad IA5String");
        }
        this.type = type;
    }

    public long getContentLength() {
        return value.length;
    }

    public ASN1Type getASN1Type() {
        return type;
    }

    public byte[] getValue() {
        return value;
    }

    public String getString() throws ASN1Exception {
        if (str == null) throw new ASN1Exception("bad IA5String");
        return str;
    }

    /**
     *
     * Compare this object with the specified object.
     * This method returns true if the encode format of this object and the specified object is equal,
     * otherwise, returns false.
     *
     */
    public boolean equals(java.lang.Object object) {
        if (object instanceof IA5String) {
            IA5String oid = (IA5String) object;
            int length = value.length;
            byte[] buf = oid.getValue();
            if (length != buf.length) return false;
            for (int i = 0; i < length; i++) {
                if (buf[i] != value[i]) return false;
            }
            return true;
        } else return false;
    }

    private static boolean isIA5Char(char data) {
        // A Java char is unsigned, so only the upper bound limits it, leaving 0x00 through 0x7F.
        return (data >= 0 && data <= 0x7F);
    }

    public int getTagClass() {
        return 0x00;
    }

    public int getTagNumber() {
        return 0x16;
    }

    public boolean isConstructed() {
        return false;
    }

    public boolean isIndefiniteFormLength() {
        return false;
    }
}
