package net.belrerix.pki.encoding.asn1;

/**
 *
 * ASN.1 GraphicString
 *
 *<p>
 *As with OctetString the data found in the GraphicString object is a byte array.
 */
public final class GraphicString extends ASN1Object {

    /**
     * Bytes are kept as given, with no character check.
     */
    private byte[] value;
    private ASN1Type type;

    public GraphicString(byte[] value) throws ASN1Exception {
        init(value, GraphicStringType.getInstance());
    }

    private void init(byte[] value, ASN1Type type) throws ASN1Exception {
        // The array is stored without copying, so later changes to it change this object.
        this.value = value;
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

    /**
     *
     * Compare this object with the specified object.
     * This method returns true if the value of this object and the specified object is equal,
     * otherwise, returns false.
     *
     */
    public boolean equals(Object object) {
        // Equal only when the byte contents match exactly.
        if (object instanceof GraphicString) {
            GraphicString str = (GraphicString) object;
            int length = value.length;
            byte[] buf = str.getValue();
            if (length != buf.length) return false;
            for (int i = 0; i < length; i++) {
                if (buf[i] != value[i]) return false;
            }
            return true;
        } else return false;
    }

    public int getTagClass() {
        return 0x00;
    }

    public int getTagNumber() {
        // 0x19 is 25, the universal tag matched by GraphicStringType.
        return 0x19;
    }

    public boolean isConstructed() {
        return false;
    }

    public boolean isIndefiniteFormLength() {
        return false;
    }
}
