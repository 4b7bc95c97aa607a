/*
 * Describes a SET OF type by its element type and builds SetOf values from encoded content.
 * Definite content is read element by element with the element type. Indefinite content is
 * gathered first by SequenceType.readIndefiniteContent. Matching reuses SequenceType's
 * decode-based helpers. Writing content octets is handed to AnyType, and the accepted tag is
 * universal, constructed, 17.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SET OF element type. Its values are {@link SetOf}s.
 */
public final class SetOfType extends ASN1Type {
    private final ASN1Type elementType;

    public SetOfType(ASN1Type elementType) {
        this.elementType = elementType;
    }

    ASN1Type getElementType() {
        return elementType;
    }

    @Override
    protected void encodeContent(OutputStream out, ASN1Object input) throws IOException, ASN1Exception {
        AnyType.getInstance().encodeContent(out, input);
    }

    @Override
    public boolean match(ASN1Object input) {
        if (!(input instanceof SetOf)) {
            return false;
        }
        SetOf list = (SetOf) input;
        for (int i = 0; i < list.size(); i++) {
            if (!elementType.match(list.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected ASN1Object decodeContent(boolean isConstructed, byte[] content) throws ASN1Exception {
        if (!isConstructed) {
            throw new ASN1Exception("SET OF must be constructed");
        }
        SetOf list = new SetOf(this);
        ByteArrayInputStream in = new ByteArrayInputStream(content);
        ASN1Object.LongOutputParam len = new ASN1Object.LongOutputParam();
        try {
            while (in.available() > 0) {
                list.add(ASN1Object.decode(in, elementType, len));
            }
        } catch (IOException e) {
            throw new ASN1Exception("read content fail");
        }
        return list;
    }

    @Override
    protected ASN1Object decodeIndefiniteFormContent(InputStream in, ASN1Object.LongOutputParam outParam) throws IOException, ASN1Exception {
        // Indefinite content is re-collected as joined definite-length elements and then decoded
        // as constructed definite content.
        return decodeContent(true, SequenceType.readIndefiniteContent(in, outParam));
    }

    @Override
    protected boolean matchContent(boolean isConstructed, boolean isDefiniteForm, InputStream in, long length) throws IOException {
        return SequenceType.matchByDecode(this, isConstructed, in, length);
    }

    @Override
    protected boolean matchIndefiniteFormContent(boolean isConstructed, InputStream in, ASN1Object.LongOutputParam outParam) throws IOException {
        return SequenceType.matchIndefiniteByDecode(this, in, outParam);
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
        return tagClass == 0 && isConstructed && number == 17;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SetOfType && ((SetOfType) obj).elementType.equals(elementType);
    }
}
