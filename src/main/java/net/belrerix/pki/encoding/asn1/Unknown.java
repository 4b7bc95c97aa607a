/*
 * Holds an ASN.1 element whose type was not recognised. It keeps the tag class, tag number,
 * constructed flag, length-form flag and the raw content bytes, and its type is AnyType.
 * toBasicASN1Object looks at UNIVERSAL tag numbers and hands the matching built-in type descriptor
 * to `to`. Other tag classes and unlisted numbers return the object itself. Equality compares the
 * full results of encode() on both sides rather than the stored fields.
 */
package net.belrerix.pki.encoding.asn1;

/**
 * 未知
 * <p>
 * 保存未能识别的 ASN1 对象的标记信息及其内容部分的原始编码，其类型为 AnyType
 */
public final class Unknown extends ASN1Object {
	private int tagClass;
	private int tagNumber;
	private boolean isConstructedValue;
	private boolean isIndefiniteFormLengthEncode;
	/**
	 * Raw content bytes as captured by the decoder, stored without copying; getEncode and
	 * getContentLength both read this array.
	 */
	private byte[] encode;
	private ASN1Type type;

	// encode 保存了内容部分的原始编码
	Unknown(int tagClass, int tagNumber, boolean isConstructed, boolean isIndefiniteFormLengthEncode, byte[] encode) {
		this.tagClass = tagClass;
		this.tagNumber = tagNumber;
		this.isConstructedValue = isConstructed;
		this.isIndefiniteFormLengthEncode = isIndefiniteFormLengthEncode;
		this.encode = encode;

		// The type is the AnyType singleton, whatever the tag.
		this.type = AnyType.getInstance();
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Object#getTagClass()
	 */
	@Override
	public int getTagClass() {
		return tagClass;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Object#getTagNumber()
	 */
	@Override
	public int getTagNumber() {
		return tagNumber;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Object#isConstructed()
	 */
	@Override
	public boolean isConstructed() {
		return isConstructedValue;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Object#isIndefiniteFormLength()
	 */
	@Override
	public boolean isIndefiniteFormLength() {
		return isIndefiniteFormLengthEncode;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Object#getContentLength()
	 */
	@Override
	public long getContentLength() {
		return encode.length;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Object#getASN1Type()
	 */
	@Override
	public ASN1Type getASN1Type() {
		return type;
	}

	/**
	 * 获取编码
	 * 
	 * @return 返回内容部分的原始编码，调用者不应该改变此数组中的内容
	 */
	public byte[] getEncode() {
		return encode;
	}

	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if ((o instanceof Unknown) == false)
			return false;
		Unknown unknown = (Unknown) o;
		byte[] another;
		byte[] self;
		try {
			// Comparing full encodings means that equal content under different tags, classes or
			// forms counts as different. If either encoding throws ASN1Exception, the two objects
			// are treated as unequal.
			another = unknown.encode();
			self = encode();
		} catch (ASN1Exception ex) {
			return false;
		}
		if (another.length != self.length)
			return false;
		for (int i = 0; i < another.length; i++) {
			if (another[i] != self[i])
				return false;
		}
		return true;
	}

	/*
	 * 把 UNIVERSAL 类标记的 Unknown 转为对应的基本 ASN1 对象，其它情况返回自身
	 */
	public ASN1Object toBasicASN1Object() throws ASN1Exception {
		// Only UNIVERSAL class 0 is mapped. BOOLEAN, ENUMERATED, INTEGER, NULL and OBJECT
		// IDENTIFIER tags must be primitive, and 16 and 17 must be constructed, otherwise the
		// chain ends in return this; the string and time types accept either form. Example:
		// UNIVERSAL 2 constructed returns this unchanged, while UNIVERSAL 16 constructed is paired
		// with a new SequenceOfType over AnyType elements.
		if (getTagClass() == 0) {
			if (getTagNumber() == 3)
				return to(BitStringType.getInstance());
			else if (getTagNumber() == 30)
				return to(BMPStringType.getInstance());
			else if (getTagNumber() == 1 && isConstructed() == false)
				return to(BooleanType.getInstance());
			else if (getTagNumber() == 10 && isConstructed() == false)
				return to(EnumeratedType.getInstance());
			else if (getTagNumber() == 24)
				return to(GeneralizedTimeType.getInstance());
			else if (getTagNumber() == 27)
				return to(GeneralStringType.getInstance());
			else if (getTagNumber() == 25)
				return to(GraphicStringType.getInstance());
			else if (getTagNumber() == 22)
				return to(IA5StringType.getInstance());
			else if (getTagNumber() == 2 && isConstructed() == false)
				return to(IntegerType.getInstance());
			else if (getTagNumber() == 5 && isConstructed() == false)
				return to(NullType.getInstance());
			else if (getTagNumber() == 18)
				return to(NumericStringType.getInstance());
			else if (getTagNumber() == 6 && isConstructed() == false)
				return to(ObjectIdentifierType.getInstance());
			else if (getTagNumber() == 4)
				return to(OctetStringType.getInstance());
			else if (getTagNumber() == 19)
				return to(PrintableStringType.getInstance());
			else if (getTagNumber() == 16 && isConstructed() == true)
				return to(new SequenceOfType(AnyType.getInstance()));
			else if (getTagNumber() == 17 && isConstructed() == true)
				return to(new SetOfType(AnyType.getInstance()));
			else if (getTagNumber() == 20)
				return to(TeletexStringType.getInstance());
			else if (getTagNumber() == 28)
				return to(UniversalStringType.getInstance());
			else if (getTagNumber() == 23)
				return to(UTCTimeType.getInstance());
			else if (getTagNumber() == 12)
				return to(UTF8StringType.getInstance());
			else if (getTagNumber() == 21)
				return to(VideotexStringType.getInstance());
			else if (getTagNumber() == 26)
				return to(VisibleStringType.getInstance());
			else
				return this;
		}
		// A non-UNIVERSAL class, such as context-specific, is returned as is.
		return this;
	}
}
