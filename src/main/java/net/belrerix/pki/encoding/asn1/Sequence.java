package net.belrerix.pki.encoding.asn1;

import java.util.ArrayList;

/**
 * A SEQUENCE value. With a {@link SequenceType} it keeps one slot per component, absent optional
 * components being null slots; with another type (e.g. {@link InstanceOfType}) it is a plain list.
 */
public final class Sequence extends ASN1Object {
    private final ASN1Type type;
    private final ArrayList<ASN1Object> slots = new ArrayList<ASN1Object>();

    public Sequence(ASN1Type type) {
        this.type = type;
    }

    /**
     * Appends a value to the next component that it matches; optional components passed over
     * stay absent.
     */
    public void add(ASN1Object value) throws ASN1Exception {
        if (type instanceof SequenceType) {
            SequenceType st = (SequenceType) type;
            int i = slots.size();
            while (i < st.count() && !st.getType(i).match(value)) {
                if (!st.isOptional(i)) {
                    throw new ASN1Exception("component " + st.getName(i) + " missing");
                }
                i++;
            }
            if (i >= st.count()) {
                throw new ASN1Exception("value mismatch");
            }
            set(i, value);
        } else {
            slots.add(value);
        }
    }

    void set(int index, ASN1Object value) {
        while (slots.size() <= index) {
            slots.add(null);
        }
        slots.set(index, value);
    }

    /**
     * @return the index-th present value
     */
    public ASN1Object get(int index) {
        int n = 0;
        for (ASN1Object v : slots) {
            if (v != null && n++ == index) {
                return v;
            }
        }
        throw new IndexOutOfBoundsException("index " + index);
    }

    /**
     * @param withAbsent count absent components too (their slots are null)
     */
    public ASN1Object get(int index, boolean withAbsent) {
        if (!withAbsent) {
            return get(index);
        }
        return index < slots.size() ? slots.get(index) : null;
    }

    /**
     * @return the named component, its default value when absent, or null
     */
    public ASN1Object get(String name) {
        if (!(type instanceof SequenceType)) {
            return null;
        }
        SequenceType st = (SequenceType) type;
        int i = st.indexOf(name);
        if (i < 0) {
            return null;
        }
        ASN1Object v = i < slots.size() ? slots.get(i) : null;
        return v != null ? v : st.getDefault(i);
    }

    public int size() {
        int n = 0;
        for (ASN1Object v : slots) {
            if (v != null) {
                n++;
            }
        }
        return n;
    }

    public int size(boolean withAbsent) {
        return withAbsent ? slots.size() : size();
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

    @Override
    public long getContentLength() {
        long l = 0;
        for (ASN1Object v : slots) {
            if (v != null) {
                l += ASN1Object.encodedLength(v);
            }
        }
        return l;
    }

    @Override
    public ASN1Type getASN1Type() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Sequence)) {
            return false;
        }
        Sequence s = (Sequence) obj;
        if (s.size() != size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            if (!get(i).equals(s.get(i))) {
                return false;
            }
        }
        return true;
    }
}
