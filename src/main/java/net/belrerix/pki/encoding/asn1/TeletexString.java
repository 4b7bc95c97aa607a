/*
 * Holds the octets of an ASN.1 TeletexString and gives the encoder its fixed header facts:
 * universal class, tag 20, primitive, definite length. The constructor binds every value to the
 * shared TeletexStringType, which encodes and decodes it.
 */
package net.belrerix.pki.encoding.asn1;

/**
 * TeletexString
 * <pre>
 * TeletexString ::= [UNIVERSAL 20] IMPLICIT OCTET STRING
 * </pre>
 */
public final class TeletexString extends ASN1Object {
	private ASN1Type type;
	private byte[] value;

	/**
	 * 构造TeletexString
	 * 
	 * @param value
	 *            TeletexString值
	 * @throws ASN1Exception
	 */
	public TeletexString(byte[] value) throws ASN1Exception {
		init(value, TeletexStringType.getInstance());
	}

	private void init(byte[] value, ASN1Type type) throws ASN1Exception {
		// The array is stored as given, not copied, so later changes by the caller show up in the
		// encoding, in getValue and in equals.
		this.value = value;
		this.type = type;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Object#getContentLength()
	 */
	@Override
	public long getContentLength() {
		return value.length;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Object#getTagClass()
	 */
	@Override
	public int getTagClass() {
		return 0;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Object#getTagNumber()
	 */
	@Override
	public int getTagNumber() {
		return 20;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Object#isConstructed()
	 */
	@Override
	public boolean isConstructed() {
		return false;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Object#isIndefiniteFormLength()
	 */
	@Override
	public boolean isIndefiniteFormLength() {
		return false;
	}

	/*
	 * @see net.belrerix.pki.encoding.asn1.ASN1Object#getASN1Type()
	 */
	@Override
	public ASN1Type getASN1Type() {
		return type;
	}

	/**
	 * 获取TeletexString值
	 * 
	 * @return 返回TeletexString输入的字节数组，调用者不应该改变此数组中的内容
	 */
	public byte[] getValue() {
		return value;
	}

	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if ((o instanceof TeletexString) == false)
			return false;
		TeletexString octetstring = (TeletexString) o;
		// Compares octet by octet after a length check, so two empty values are equal and the byte
		// contents, not the identity of the arrays, decide the result.
		int len = this.value.length;
		byte[] bytes = octetstring.getValue();
		if (len != bytes.length)
			return false;
		for (int i = 0; i < len; i++) {
			if (bytes[i] != this.value[i])
				return false;
		}
		return true;
	}
}
