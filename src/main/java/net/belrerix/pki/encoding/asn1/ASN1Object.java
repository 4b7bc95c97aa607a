package net.belrerix.pki.encoding.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An ASN.1 value. Its type ({@link #getASN1Type()}) encodes it; the static decode methods read
 * one tag-length-content element of a given type.
 */
public abstract class ASN1Object {

    /**
     * Receives a length from a method: the number of octets it read.
     */
    public static final class LongOutputParam {
        public long value;
    }

    /**
     * A decoded identifier octet group. tagClass keeps the class bits in place (0, 0x40, 0x80, 0xC0).
     */
    static final class ASN1Tag {
        int tagClass;
        boolean isConstructed;
        int tagNumber;
        long length;
    }

    public abstract int getTagClass();

    public abstract int getTagNumber();

    public abstract boolean isConstructed();

    public abstract boolean isIndefiniteFormLength();

    public abstract long getContentLength();

    public abstract ASN1Type getASN1Type();

    /**
     * @return the whole encoding of this value (tag, length, content)
     */
    public byte[] encode() throws ASN1Exception {
        return getASN1Type().encode(this);
    }

    /**
     * Decodes this value's encoding again as the given type.
     */
    public ASN1Object to(ASN1Type type) throws ASN1Exception {
        return decode(encode(), type);
    }

    /**
     * Decodes one element of the given type; the data must hold exactly that element.
     */
    public static ASN1Object decode(byte[] data, ASN1Type type) throws ASN1Exception {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        LongOutputParam len = new LongOutputParam();
        ASN1Object value;
        try {
            value = decode(in, type, len);
        } catch (IOException e) {
            throw new ASN1Exception("read encoding fail");
        }
        if (len.value != data.length) {
            throw new ASN1Exception("encoding has extra data");
        }
        return value;
    }

    /**
     * Decodes one element of the given type from the stream; outParam receives the octets read.
     */
    public static ASN1Object decode(InputStream in, ASN1Type type, LongOutputParam outParam) throws IOException, ASN1Exception {
        LongOutputParam header = new LongOutputParam();
        ASN1Tag tag = decodeHeader(in, header);
        long total = header.value;
        long length = tag.length;
        ASN1Type t = getItemType(type, tag);
        if (t == null) {
            throw new ASN1Exception("tag mismatch: class " + tag.tagClass + " number " + tag.tagNumber);
        }
        if (!t.matchConstructed(tag.isConstructed) || !t.matchLengthForm(length == -1)) {
            throw new ASN1Exception("encoding form mismatch");
        }
        ASN1Object value;
        if (length == -1) {
            LongOutputParam content = new LongOutputParam();
            if (t instanceof AnyType) {
                value = ((AnyType) t).decodeIndefiniteForm(tag.tagClass, tag.tagNumber, in, content);
            } else {
                value = t.decodeIndefiniteFormContent(in, content);
            }
            total += content.value;
        } else {
            byte[] content = readContent(in, length);
            if (t instanceof AnyType) {
                value = new Unknown(tag.tagClass, tag.tagNumber, tag.isConstructed, false, content);
            } else {
                value = t.decodeContent(tag.isConstructed, content);
            }
            total += length;
        }
        if (value == null) {
            throw new ASN1Exception("value mismatch");
        }
        outParam.value = total;
        return value;
    }

    /**
     * Reads one element and checks it against the type without building the value.
     *
     * @return the matching type (for a choice, the matching alternative), or null
     */
    static ASN1Type getMatchType(boolean isConstructed, InputStream in, ASN1Type type, LongOutputParam outParam) throws IOException {
        try {
            LongOutputParam header = new LongOutputParam();
            ASN1Tag tag = decodeHeader(in, header);
            long total = header.value;
            long length = tag.length;
            ASN1Type t = getItemType(type, tag);
            if (t == null || !t.matchConstructed(tag.isConstructed) || !t.matchLengthForm(length == -1)) {
                return null;
            }
            if (length == -1) {
                LongOutputParam content = new LongOutputParam();
                boolean ok;
                if (t instanceof AnyType) {
                    ok = ((AnyType) t).matchIndefiniteForm(tag.isConstructed, in, content);
                } else {
                    ok = t.matchIndefiniteFormContent(tag.isConstructed, in, content);
                }
                if (!ok) {
                    return null;
                }
                total += content.value;
            } else {
                if (t instanceof AnyType) {
                    readContent(in, length);
                } else if (!t.matchContent(tag.isConstructed, true, in, length)) {
                    return null;
                }
                total += length;
            }
            outParam.value = total;
            return t;
        } catch (ASN1Exception e) {
            return null;
        }
    }

    static boolean match(boolean isConstructed, InputStream in, ASN1Type type, LongOutputParam outParam) throws IOException {
        return getMatchType(isConstructed, in, type, outParam) != null;
    }

    private static ASN1Type getItemType(ASN1Type type, ASN1Tag tag) {
        if (type instanceof ChoiceType) {
            return ((ChoiceType) type).getMatchItem(tag.tagClass, tag.isConstructed, tag.tagNumber);
        }
        return type.matchTag(tag.tagClass, tag.isConstructed, tag.tagNumber) ? type : null;
    }

    /*
     * Reads tag and length. The first two octets are read at once, so a two-octet header (an
     * end-of-contents marker among them) is one read for a recording stream.
     */
    private static ASN1Tag decodeHeader(InputStream in, LongOutputParam outParam) throws IOException, ASN1Exception {
        byte[] first = new byte[2];
        readFull(in, first);
        InputStream header = new java.io.SequenceInputStream(new ByteArrayInputStream(first), in);
        LongOutputParam read = new LongOutputParam();
        ASN1Tag tag = decodeTag(header, read);
        long total = read.value;
        tag.length = decodeLength(header, read);
        outParam.value = total + read.value;
        return tag;
    }

    static ASN1Tag decodeTag(InputStream in, LongOutputParam outParam) throws IOException, ASN1Exception {
        int b = in.read();
        if (b == -1) {
            throw new ASN1Exception("no tag");
        }
        long read = 1;
        ASN1Tag tag = new ASN1Tag();
        tag.tagClass = b & 0xc0;
        tag.isConstructed = (b & 0x20) != 0;
        int number = b & 0x1f;
        if (number == 0x1f) {
            number = 0;
            do {
                b = in.read();
                if (b == -1) {
                    throw new ASN1Exception("tag number truncated");
                }
                read++;
                if (number > (java.lang.Integer.MAX_VALUE >>> 7)) {
                    throw new ASN1Exception("tag number too big");
                }
                number = (number << 7) | (b & 0x7f);
            } while ((b & 0x80) != 0);
        }
        tag.tagNumber = number;
        outParam.value = read;
        return tag;
    }

    /**
     * @return the content length, or -1 for the indefinite form
     */
    static long decodeLength(InputStream in, LongOutputParam outParam) throws IOException, ASN1Exception {
        int b = in.read();
        if (b == -1) {
            throw new ASN1Exception("no length");
        }
        outParam.value = 1;
        if (b < 0x80) {
            return b;
        }
        if (b == 0x80) {
            return -1;
        }
        int count = b & 0x7f;
        if (count > 7) {
            throw new ASN1Exception("length too big");
        }
        long length = 0;
        for (int i = 0; i < count; i++) {
            b = in.read();
            if (b == -1) {
                throw new ASN1Exception("length truncated");
            }
            length = (length << 8) | b;
        }
        outParam.value = 1 + count;
        return length;
    }

    static void readFull(InputStream in, byte[] b) throws IOException, ASN1Exception {
        int off = 0;
        while (off < b.length) {
            int n = in.read(b, off, b.length - off);
            if (n <= 0) {
                throw new ASN1Exception("content truncated");
            }
            off += n;
        }
    }

    // reads in pieces, so a false length fails at the end of the data instead of allocating it
    static byte[] readContent(InputStream in, long length) throws IOException, ASN1Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[(int) Math.min(length, 4096)];
        long remaining = length;
        while (remaining > 0) {
            int n = in.read(buf, 0, (int) Math.min(remaining, buf.length));
            if (n <= 0) {
                throw new ASN1Exception("content truncated");
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    // octets of a value's whole encoding; 0 if it can not be encoded (encoding it fails later)
    static long encodedLength(ASN1Object value) {
        long l = value.getASN1Type().getEncodeLength(value);
        if (l >= 0) {
            return l;
        }
        try {
            return value.encode().length;
        } catch (ASN1Exception e) {
            return 0;
        }
    }
}
