/*
 * Maps an OBJECT IDENTIFIER type-id to the ASN.1 type its value must have, and encodes, decodes
 * and matches the SEQUENCE of that id and an explicit context-specific [0] value. add fills the
 * registry, and get resolves an id, falling back to the entry under "other". Each decode or match
 * path first reads the type-id, resolves it through get, and then handles the second element as a
 * TaggedType of class 128, number 0, explicit, wrapping the resolved type. The definite-length
 * paths check that the consumed bytes equal the content length. The indefinite-length paths also
 * consume the end-of-contents marker.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * instance-of type
 * 
 * <pre>
 * InstanceOfType ::= SEQUENCE {
 *   type-id    OBJECT IDENTIFIER,
 *   value      [0] EXPLICIT &amp;Type
 * }
 * </pre>
 * 
 * 未注册的type-id使用"other"对应的&amp;Type
 */
public final class InstanceOfType extends ASN1Type {
	/**
	 * Keys are type-ids in the string form returned by ObjectIdentifier.getString. The key "other"
	 * holds the fallback type.
	 */
	private Map<String, ASN1Type> map = new HashMap<String, ASN1Type>();
	
	/**
	 * 注册一个type&amp;id映射
	 * 
	 * @param id type-id
	 * @param type 该映射对应的&amp;Type
	 */
	public void add(String id, ASN1Type type) {
		// A later call with the same id replaces the type registered earlier.
		map.put(id, type);
	}
	
	/**
	 * 根据type-id获取其对应的&amp;Type
	 * 
	 * @param id type-id
	 * @return id指定的type-id对应的&amp;Type
	 */
	public ASN1Type get(String id) {
		ASN1Type b = map.get(id);
		// An unregistered id falls back to the "other" entry, so the result is null only when
		// neither the id nor "other" is registered.
		if (b == null) {
			return map.get("other");
		}
		return b;
	}
	
	protected void encodeContent(OutputStream out, ASN1Object value)
			throws IOException, ASN1Exception {
		// Element 0 is the type-id and element 1 the [0] tagged value. Each is written by its own
		// type, so the explicit wrapper's tag and length come from element 1's type.
		Sequence ins = (Sequence)value;
		ASN1Object v = ins.get(0);
		v.getASN1Type().encode(out, v);
		v = ins.get(1);
		v.getASN1Type().encode(out, v);
	}
	
	public boolean match(ASN1Object value) {
		if (!(value instanceof Sequence)) {
			return false;
		}
		Sequence ins = (Sequence)value;
		if (ins.size() != 2) {
			return false;
		}
		value = ins.get(0);
		if (!(value instanceof ObjectIdentifier)) {
			return false;
		}
		ASN1Type b = get(((ObjectIdentifier)value).getString());
		if (b == null) {
			return false;
		}
		value = ins.get(1);
		if (!(value instanceof TaggedValue)) {
			return false;
		}
		TaggedValue tv = (TaggedValue)value;
		// Class 128 is context-specific and number 0 is the [0] tag. An implicit tag is rejected
		// because the value must be EXPLICIT.
		if (tv.getTagClass() != 128) {
			return false;
		}
		if (tv.getTagNumber() != 0) {
			return false;
		}
		if (tv.isImplicitType()) {
			return false;
		}
		// The inner value is checked against the type resolved for this id. For example, an
		// unregistered id is checked against the "other" type.
		return b.match(tv.getInnerValue());
	}
	
	protected ASN1Object decodeContent(boolean constructed, byte[] content)
			throws ASN1Exception {
		// A SEQUENCE encoding must be constructed, so primitive content is refused before any
		// bytes are parsed.
		if (!constructed) {
			throw new ASN1Exception("InstanceOfType  must be constructed");
		}
		Sequence ins = new Sequence(this);
		try {
            ASN1Object.LongOutputParam decodeLen = new ASN1Object.LongOutputParam();
            ByteArrayInputStream is = new ByteArrayInputStream(content);
            decodeLen.value = 0;
            // count sums the bytes each element consumed. For example, 20 content bytes holding an
            // 11-byte OID and a 7-byte tagged value give a count of 18, and an exception is
            // thrown.
            long count = 0;
            ASN1Object value = ASN1Object.decode(is, ObjectIdentifierType.getInstance(), decodeLen);
            count += decodeLen.value;
			ASN1Type b = get(((ObjectIdentifier)value).getString());
			if (b == null) {
				// With no type for the id and no "other" entry, decoding yields null instead of an
				// exception.
				return null;
			}
            ins.add(value);
            decodeLen.value = 0;
            value = ASN1Object.decode(
                    is, new TaggedType(128, 0, false, b), decodeLen);
            count += decodeLen.value;
            ins.add(value);
            if (count != content.length) {
                throw new ASN1Exception("content too long");
            }
		} catch (IOException e) {
			// The stream reads an in-memory array, and any IOException is reported as
			// ASN1Exception, the only checked exception declared here.
			throw new ASN1Exception("read content fail");
		}
		return ins;
	}

	/**
	 * Elements are read straight from the caller's stream, followed by the end-of-contents marker.
	 * decodeLen receives both elements' bytes plus the marker's bytes, so the caller can step past
	 * the whole content.
	 */
	protected ASN1Object decodeIndefiniteFormContent(InputStream in, ASN1Object.LongOutputParam decodeLen) throws IOException, ASN1Exception {
        ASN1Object.LongOutputParam len = new ASN1Object.LongOutputParam();
        Sequence ins = new Sequence(this);
        long count = 0;
        len.value = 0;
        ASN1Object value = ASN1Object.decode(in, ObjectIdentifierType.getInstance(), len);
        count += len.value;
        ASN1Type b = get(((ObjectIdentifier)value).getString());
        if (b == null) {
            return null;
        }
        ins.add(value);
        len.value = 0;
        value = ASN1Object.decode(in, new TaggedType(128, 0, false, b), len);
        count += len.value;
        ins.add(value);
        // read end mark
        len.value = 0;
        ASN1Object.decode(in, EndofContentsType.getInstance(), len);
        decodeLen.value = count + len.value;
        return ins;
    }

    /**
     * Instances are equal when both register the same number of ids and each type here equals what
     * the other resolves for that id through get, including its "other" fallback.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof InstanceOfType)) {
            return false;
        }
        InstanceOfType other = (InstanceOfType)obj;
        if (map.size() != other.map.size()) {
            return false;
        }
        for (Map.Entry<String, ASN1Type> e : map.entrySet()) {
            if (!e.getValue().equals(other.get(e.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Works like decodeContent without building a result. Decode errors and unresolved ids return
     * false instead of throwing, and the two elements must consume exactly len bytes.
     */
    protected boolean matchContent(boolean constructed, boolean indefiniteForm, InputStream in, long len) throws IOException {
        if (!constructed) {
            return false;
        }
        ASN1Object.LongOutputParam decodeLen = new ASN1Object.LongOutputParam();
        long count = 0;
        decodeLen.value = 0;
        ASN1Object value = null;
        try {
            value = ASN1Object.decode(in, ObjectIdentifierType.getInstance(), decodeLen);
        } catch (ASN1Exception e) {
            return false;
        }
        count += decodeLen.value;
        ASN1Type b = get(((ObjectIdentifier)value).getString());
        if (b == null) {
            return false;
        }
        decodeLen.value = 0;
        try {
            if (!ASN1Object.match(indefiniteForm, in, new TaggedType(128, 0, false, b), decodeLen)) {
                return false;
            }
        } catch (ASN1Exception e) {
            return false;
        }
        count += decodeLen.value;
        return len == count;
    }

    protected boolean matchTag(int tagClass, boolean constructed, int tagNum) {
        // Universal class 0 with tag 16 is a constructed SEQUENCE.
        return tagClass == 0 && constructed && tagNum == 16;
    }

    protected boolean matchLengthForm(boolean indefiniteForm) {
        // Both length forms are accepted. Indefinite-length content is handled by the two
        // IndefiniteForm methods.
        return true;
    }

    protected boolean matchConstructed(boolean constructed) {
        if (constructed) {
            return true;
        }
        return false;
    }

    /**
     * Indefinite-length variant of matchContent. The end-of-contents marker must follow the two
     * elements, and decodeLen receives the total bytes read.
     */
    protected boolean matchIndefiniteFormContent(boolean constructed, InputStream in, ASN1Object.LongOutputParam decodeLen) throws IOException {
        ASN1Object.LongOutputParam len = new ASN1Object.LongOutputParam();
        long count = 0;
        len.value = 0;
        ASN1Object value = null;
        try {
            value = ASN1Object.decode(in, ObjectIdentifierType.getInstance(), len);
        } catch (ASN1Exception e) {
            return false;
        }
        count += len.value;
        ASN1Type b = get(((ObjectIdentifier)value).getString());
        if (b == null) {
            return false;
        }
        len.value = 0;
        try {
            if (!ASN1Object.match(constructed, in, new TaggedType(128, 0, false, b), len)) {
                return false;
            }
        } catch (ASN1Exception e) {
            return false;
        }
        count += len.value;
        // read end mark
        len.value = 0;
        try {
            ASN1Object.decode(in, EndofContentsType.getInstance(), len);
        } catch (ASN1Exception e) {
            return false;
        }
        decodeLen.value = count + len.value;
        return true;
    }

}
