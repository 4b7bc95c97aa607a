/*
 * Describes a SEQUENCE type as an ordered list of named components. Each component's type,
 * optional flag and default are held in four parallel lists indexed alike. Components are appended
 * with add and read back by index through the package-private accessors. Decoding walks the
 * components in order and peeks at each next tag to decide whether an optional component is
 * present; indefinite content is first re-collected by readIndefiniteContent. The static helpers
 * here are also used by SequenceOfType and SetOfType, to match an encoding by trying to decode it.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * SEQUENCE { name type [OPTIONAL | DEFAULT value], ... }. Its values are {@link Sequence}s that
 * keep one slot per component (null for an absent one).
 */
public final class SequenceType extends ASN1Type {
    private final ArrayList<String> names = new ArrayList<String>();
    private final ArrayList<ASN1Type> types = new ArrayList<ASN1Type>();
    private final ArrayList<java.lang.Boolean> optionals = new ArrayList<java.lang.Boolean>();
    private final ArrayList<ASN1Object> defaults = new ArrayList<ASN1Object>();

    /**
     * Appends a component. A component with a default value is optional.
     */
    public void add(String name, ASN1Type type, boolean optional, ASN1Object defaultValue) throws ASN1Exception {
        // Names must be unique, because indexOf finds a component by name. A duplicate is rejected
        // before any list grows, which keeps the four lists the same length.
        if (names.contains(name)) {
            throw new ASN1Exception("name " + name + " exist");
        }
        names.add(name);
        types.add(type);
        optionals.add(optional || defaultValue != null);
        defaults.add(defaultValue);
    }

    int count() {
        return names.size();
    }

    int indexOf(String name) {
        return names.indexOf(name);
    }

    String getName(int i) {
        return names.get(i);
    }

    ASN1Type getType(int i) {
        return types.get(i);
    }

    boolean isOptional(int i) {
        return optionals.get(i);
    }

    ASN1Object getDefault(int i) {
        return defaults.get(i);
    }

    @Override
    protected void encodeContent(OutputStream out, ASN1Object input) throws IOException, ASN1Exception {
        AnyType.getInstance().encodeContent(out, input);
    }

    @Override
    public boolean match(ASN1Object input) {
        if (!(input instanceof Sequence)) {
            return false;
        }
        Sequence seq = (Sequence) input;
        int c = 0;
        for (int k = 0; k < seq.size(); k++) {
            ASN1Object v = seq.get(k);
            while (c < count() && !types.get(c).match(v)) {
                if (!isOptional(c)) {
                    return false;
                }
                c++;
            }
            // The components ran out before this element found one it matches.
            if (c == count()) {
                return false;
            }
            c++;
        }
        for (; c < count(); c++) {
            if (!isOptional(c)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected ASN1Object decodeContent(boolean isConstructed, byte[] content) throws ASN1Exception {
        if (!isConstructed) {
            throw new ASN1Exception("sequence must be constructed");
        }
        Sequence seq = new Sequence(this);
        ByteArrayInputStream in = new ByteArrayInputStream(content);
        ASN1Object.LongOutputParam len = new ASN1Object.LongOutputParam();
        try {
            for (int i = 0; i < count(); i++) {
                boolean present = false;
                // Presence is decided from the tag alone. The tag is read, the stream is reset to
                // the mark, and decode then reads the whole element from its first octet.
                // ByteArrayInputStream ignores the mark's read limit, so mark(0) is enough.
                if (in.available() > 0) {
                    in.mark(0);
                    ASN1Object.ASN1Tag tag = ASN1Object.decodeTag(in, len);
                    in.reset();
                    present = types.get(i).matchTag(tag.tagClass, tag.isConstructed, tag.tagNumber);
                }
                // An absent optional or defaulted component leaves its slot unset; the default
                // value is not filled in here.
                if (present) {
                    seq.set(i, ASN1Object.decode(in, types.get(i), len));
                } else if (!isOptional(i)) {
                    throw new ASN1Exception("component " + names.get(i) + " missing");
                }
            }
        } catch (IOException e) {
            throw new ASN1Exception("read content fail");
        }
        // Bytes left after the last component mean the content holds more than the type describes.
        if (in.available() > 0) {
            throw new ASN1Exception("sequence content too long");
        }
        return seq;
    }

    @Override
    protected ASN1Object decodeIndefiniteFormContent(InputStream in, ASN1Object.LongOutputParam outParam) throws IOException, ASN1Exception {
        return decodeContent(true, readIndefiniteContent(in, outParam));
    }

    /**
     * Reads the elements of an indefinite-length content up to end-of-contents and returns their
     * definite-length encodings joined.
     */
    static byte[] readIndefiniteContent(InputStream in, ASN1Object.LongOutputParam outParam) throws IOException, ASN1Exception {
        // A choice of any element or end-of-contents lets the loop take each element without
        // knowing its type. total counts every octet read, including the end-of-contents marker,
        // and is handed back through outParam so that the caller knows how far the stream
        // advanced.
        ChoiceType element = new ChoiceType();
        element.add("any", AnyType.getInstance());
        element.add("endofContents", EndofContentsType.getInstance());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ASN1Object.LongOutputParam len = new ASN1Object.LongOutputParam();
        long total = 0;
        for (;;) {
            ASN1Object v = ASN1Object.decode(in, element, len);
            total += len.value;
            if (v instanceof EndofContents) {
                break;
            }
            out.write(v.encode());
        }
        outParam.value = total;
        return out.toByteArray();
    }

    // a content matches when it decodes
    static boolean matchByDecode(ASN1Type type, boolean isConstructed, InputStream in, long length) throws IOException {
        // Reads exactly length content octets and tries decodeContent on them. An ASN1Exception
        // means no match, while an IOException from reading is passed on.
        try {
            type.decodeContent(isConstructed, ASN1Object.readContent(in, length));
            return true;
        } catch (ASN1Exception e) {
            return false;
        }
    }

    static boolean matchIndefiniteByDecode(ASN1Type type, InputStream in, ASN1Object.LongOutputParam outParam) throws IOException {
        // Tries decodeIndefiniteFormContent, which reads up to and including end-of-contents; an
        // ASN1Exception means no match.
        try {
            type.decodeIndefiniteFormContent(in, outParam);
            return true;
        } catch (ASN1Exception e) {
            return false;
        }
    }

    @Override
    protected boolean matchContent(boolean isConstructed, boolean isDefiniteForm, InputStream in, long length) throws IOException {
        return matchByDecode(this, isConstructed, in, length);
    }

    @Override
    protected boolean matchIndefiniteFormContent(boolean isConstructed, InputStream in, ASN1Object.LongOutputParam outParam) throws IOException {
        return matchIndefiniteByDecode(this, in, outParam);
    }

    @Override
    protected boolean matchConstructed(boolean isConstructed) {
        return isConstructed;
    }

    @Override
    protected boolean matchLengthForm(boolean isIndefiniteForm) {
        return true;
    }

    @Override
    protected boolean matchTag(int tagClass, boolean isConstructed, int number) {
        return tagClass == 0 && isConstructed && number == 16;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SequenceType)) {
            return false;
        }
        SequenceType t = (SequenceType) obj;
        // Compares names, types and optional flags in order; default values take no part in the
        // comparison.
        return names.equals(t.names) && types.equals(t.types) && optionals.equals(t.optionals);
    }
}
