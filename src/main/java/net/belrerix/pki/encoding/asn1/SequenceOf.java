/*
 * Holds a SEQUENCE OF value as an ordered list. Each element is checked against the element type
 * of the SequenceOfType given at construction. It reports a universal, constructed,
 * definite-length header with tag 16. Its content length is the sum of the elements' full encoded
 * lengths.
 */
package net.belrerix.pki.encoding.asn1;

import java.util.ArrayList;

/**
 * A SEQUENCE OF value: a list of elements of its type's element type.
 */
public final class SequenceOf extends ASN1Object {
    private final SequenceOfType type;
    private final ArrayList<ASN1Object> list = new ArrayList<ASN1Object>();

    public SequenceOf(SequenceOfType type) {
        this.type = type;
    }

    /**
     * Rejects a value that the element type does not match, so every element stored through add
     * has passed that check.
     */
    public void add(ASN1Object value) throws ASN1Exception {
        if (!type.getElementType().match(value)) {
            throw new ASN1Exception("ASN1 Type Mismatch");
        }
        list.add(value);
    }

    public ASN1Object get(int index) {
        return list.get(index);
    }

    public int size() {
        return list.size();
    }

    @Override
    public int getTagClass() {
        return 0;
    }

    @Override
    public int getTagNumber() {
        return 16;
    }

    @Override
    public boolean isConstructed() {
        return true;
    }

    @Override
    public boolean isIndefiniteFormLength() {
        return false;
    }

    /**
     * Each element counts with its own tag and length octets as well as its content; an empty list
     * gives 0.
     */
    @Override
    public long getContentLength() {
        long l = 0;
        for (ASN1Object v : list) {
            l += ASN1Object.encodedLength(v);
        }
        return l;
    }

    @Override
    public ASN1Type getASN1Type() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        // Two values are equal when their element lists are equal in order; the SequenceOfType is
        // not compared.
        return obj instanceof SequenceOf && ((SequenceOf) obj).list.equals(list);
    }
}
