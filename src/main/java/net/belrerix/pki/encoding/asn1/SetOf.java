/*
 * Holds a SET OF value as a list kept in insertion order. Each element is checked against the
 * element type of its SetOfType. It reports a universal, constructed, definite-length header with
 * tag 17. Its content length sums the elements' full encoded lengths.
 */
package net.belrerix.pki.encoding.asn1;

import java.util.ArrayList;

/**
 * A SET OF value: a list of elements of its type's element type.
 */
public final class SetOf extends ASN1Object {
    private final SetOfType type;
    private final ArrayList<ASN1Object> list = new ArrayList<ASN1Object>();

    public SetOf(SetOfType type) {
        this.type = type;
    }

    /**
     * Rejects a value that the element type does not match. Elements are stored in the order
     * added, with no sorting and no removal of duplicates.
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
        return 17;
    }

    @Override
    public boolean isConstructed() {
        return true;
    }

    @Override
    public boolean isIndefiniteFormLength() {
        return false;
    }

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
        // Compares the lists in order, so the same elements added in another order are unequal.
        return obj instanceof SetOf && ((SetOf) obj).list.equals(list);
    }
}
