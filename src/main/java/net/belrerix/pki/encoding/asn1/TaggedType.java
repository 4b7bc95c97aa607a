/*
 * Describes a type that puts its own tag over an inner type and converts between encodings and
 * TaggedValue objects. With an implicit tag, each operation is forwarded to the inner type's
 * content methods, so only the outer tag changes. With an explicit tag, the content holds the
 * inner value's complete encoding, which is decoded, matched or encoded as a whole element.
 * Explicit indefinite content also ends with an end-of-contents marker, which is read and counted.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A tagged type [class number] IMPLICIT or EXPLICIT inner type. Its values are {@link TaggedValue}s.
 * An implicit tag replaces the inner tag; an explicit tag wraps the inner value's whole encoding.
 */
public final class TaggedType extends ASN1Type {
    private final int tagClass;
    private final int tagNumber;
    private final boolean implicit;
    private final ASN1Type innerType;

    /**
     * @param tagClass the class bits as they stand in the tag octet (0x40, 0x80 or 0xC0)
     */
    public TaggedType(int tagClass, int tagNumber, boolean implicit, ASN1Type innerType) throws ASN1Exception {
        // The class may use only the top two bits of the tag octet. For example, 0x80 & ~0xC0 is 0
        // and passes, while 0x20 leaves a bit set and fails. A class of 0 also passes this test.
        if ((tagClass & ~0xc0) != 0 || tagNumber < 0) {
            throw new ASN1Exception("bad tag");
        }
        // a choice or an open type has no tag of its own to replace
        if (implicit && (innerType instanceof ChoiceType || innerType instanceof AnyType)) {
            throw new ASN1Exception("choice or any can not be tagged implicitly");
        }
        this.tagClass = tagClass;
        this.tagNumber = tagNumber;
        this.implicit = implicit;
        this.innerType = innerType;
    }

    int getTagClass() {
        return tagClass;
    }

    int getTagNumber() {
        return tagNumber;
    }

    boolean isImplicit() {
        return implicit;
    }

    ASN1Type getInnerType() {
        return innerType;
    }

    @Override
    protected void encodeContent(OutputStream out, ASN1Object input) throws IOException, ASN1Exception {
        // Implicit writes only the inner content octets under this type's header. Explicit writes
        // the inner value's own tag, length and content.
        ASN1Object inner = ((TaggedValue) input).getInnerValue();
        if (implicit) {
            inner.getASN1Type().encodeContent(out, inner);
        } else {
            inner.getASN1Type().encode(out, inner);
        }
    }

    @Override
    public boolean match(ASN1Object input) {
        if (!(input instanceof TaggedValue)) {
            return false;
        }
        TaggedValue tv = (TaggedValue) input;
        return tv.getTagClass() == tagClass && tv.getTagNumber() == tagNumber
                && tv.isImplicitType() == implicit && innerType.match(tv.getInnerValue());
    }

    @Override
    protected ASN1Object decodeContent(boolean isConstructed, byte[] content) throws ASN1Exception {
        ASN1Object inner;
        // For an explicit tag, the content must be a whole encoding of the inner type and is
        // decoded as one element.
        if (implicit) {
            inner = innerType.decodeContent(isConstructed, content);
        } else {
            inner = ASN1Object.decode(content, innerType);
        }
        return new TaggedValue(this, inner);
    }

    @Override
    protected ASN1Object decodeIndefiniteFormContent(InputStream in, ASN1Object.LongOutputParam outParam) throws IOException, ASN1Exception {
        if (implicit) {
            return new TaggedValue(this, innerType.decodeIndefiniteFormContent(in, outParam));
        }
        // Explicit indefinite form holds one inner element followed by end-of-contents. outParam
        // receives both lengths added together, so a 7-octet inner element and a 2-octet marker
        // give 9.
        ASN1Object.LongOutputParam len = new ASN1Object.LongOutputParam();
        ASN1Object inner = ASN1Object.decode(in, innerType, len);
        long total = len.value;
        ASN1Object.decode(in, EndofContentsType.getInstance(), len);
        outParam.value = total + len.value;
        return new TaggedValue(this, inner);
    }

    @Override
    protected boolean matchContent(boolean isConstructed, boolean isDefiniteForm, InputStream in, long length) throws IOException {
        if (implicit) {
            return innerType.matchContent(isConstructed, isDefiniteForm, in, length);
        }
        // The inner element must fill the content exactly; a 5-octet inner element inside 6 octets
        // of content fails.
        ASN1Object.LongOutputParam len = new ASN1Object.LongOutputParam();
        return ASN1Object.match(isConstructed, in, innerType, len) && len.value == length;
    }

    @Override
    protected boolean matchIndefiniteFormContent(boolean isConstructed, InputStream in, ASN1Object.LongOutputParam outParam) throws IOException {
        if (implicit) {
            return innerType.matchIndefiniteFormContent(isConstructed, in, outParam);
        }
        ASN1Object.LongOutputParam len = new ASN1Object.LongOutputParam();
        if (!ASN1Object.match(isConstructed, in, innerType, len)) {
            return false;
        }
        long total = len.value;
        if (!ASN1Object.match(false, in, EndofContentsType.getInstance(), len)) {
            return false;
        }
        outParam.value = total + len.value;
        return true;
    }

    @Override
    protected boolean matchConstructed(boolean isConstructed) {
        // An explicit tag always wraps a full encoding and so must be constructed; an implicit tag
        // follows the inner type's rule.
        return implicit ? innerType.matchConstructed(isConstructed) : isConstructed;
    }

    @Override
    protected boolean matchLengthForm(boolean isIndefiniteForm) {
        return implicit ? innerType.matchLengthForm(isIndefiniteForm) : true;
    }

    @Override
    protected boolean matchTag(int tagClass, boolean isConstructed, int number) {
        // Constructed-ness is checked through matchConstructed, so an explicit tag on a primitive
        // encoding is not recognised as this type.
        return tagClass == this.tagClass && number == tagNumber && matchConstructed(isConstructed);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TaggedType)) {
            return false;
        }
        TaggedType t = (TaggedType) obj;
        return t.tagClass == tagClass && t.tagNumber == tagNumber && t.implicit == implicit && t.innerType.equals(innerType);
    }
}
