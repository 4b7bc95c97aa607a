/*
 * Pairs a TaggedType with an inner value, checked at construction to match the inner type. Tag
 * class and number come from the type. Constructed-ness and content length depend on whether the
 * tag is implicit.
 */
package net.belrerix.pki.encoding.asn1;

/**
 * A value of a {@link TaggedType}: the inner value under the type's tag.
 */
public final class TaggedValue extends ASN1Object {
    private final TaggedType type;
    private final ASN1Object innerValue;

    public TaggedValue(TaggedType type, ASN1Object innerValue) throws ASN1Exception {
        if (!type.getInnerType().match(innerValue)) {
            throw new ASN1Exception("ASN1 Type Mismatch");
        }
        this.type = type;
        this.innerValue = innerValue;
    }

    public ASN1Object getInnerValue() {
        return innerValue;
    }

    public boolean isImplicitType() {
        return type.isImplicit();
    }

    @Override
    public int getTagClass() {
        return type.getTagClass();
    }

    @Override
    public int getTagNumber() {
        return type.getTagNumber();
    }

    @Override
    public boolean isConstructed() {
        // An explicit tag wraps a whole encoding, so it is always constructed; an implicit tag
        // keeps the inner value's form.
        return type.isImplicit() ? innerValue.isConstructed() : true;
    }

    @Override
    public boolean isIndefiniteFormLength() {
        return innerValue.isIndefiniteFormLength();
    }

    @Override
    public long getContentLength() {
        // Explicit content is the inner value's whole encoding. With a 1-octet tag, a 1-octet
        // length and 3 content octets, that is 5.
        return type.isImplicit() ? innerValue.getContentLength() : ASN1Object.encodedLength(innerValue);
    }

    @Override
    public ASN1Type getASN1Type() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TaggedValue)) {
            return false;
        }
        TaggedValue v = (TaggedValue) obj;
        return v.type.equals(type) && v.innerValue.equals(innerValue);
    }
}
