/*
 * Holds an ASN.1 UTF8String (UNIVERSAL 12), reported as primitive with a definite length, as both
 * its content bytes and a Java String. The public constructor encodes a String to UTF-8. The
 * package constructor, used by UTF8StringType when decoding, keeps the given bytes and decodes
 * them. If the charset lookup fails there, str is left null so that getString reports the error
 * later. Equality looks only at the content bytes.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.UnsupportedEncodingException;

/**
 * UTF8String
 * <pre>
 * UTF8String ::= [UNIVERSAL 12] IMPLICIT UTF8String OCTET STRING
 * </pre>
 */
public final class UTF8String extends ASN1Object {
	private byte[] value;
	private ASN1Type type;
	private String str;

	/**
	 * 构造 UTF8String
	 * 
	 * @param value
	 *            字符串
	 * @throws ASN1Exception
	 */
	public UTF8String(String value) throws ASN1Exception {
		init(value, UTF8StringType.getInstance());
	}

	/**
	 * The caller's array is stored, not copied, so later changes to it show through getValue and
	 * in the encoding.
	 */
	UTF8String(byte[] value) throws ASN1Exception {
		this.value = value;
		this.type = UTF8StringType.getInstance();
		try {
			// Java's String decoding replaces malformed UTF-8 sequences rather than throwing, so
			// str ends up null here only when the charset name is not supported.
			this.str = new String(value, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			this.str = null;
		}
	}

	private void init(String value, ASN1Type type) throws ASN1Exception {
		this.str = value;
		try {
			// The UTF-8 bytes become the stored content; if the charset is unavailable,
			// construction fails instead of leaving value null.
			this.value = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new ASN1Exception("UTF-8 enocode fail");
		}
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
		return 12;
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
	 * 获取编码内容
	 * 
	 * @return 返回作为输入的字节数组对象，调用者不应该改变此数组中的内容
	 */
	public byte[] getValue() {
		return value;
	}

	/**
	 * 获取string值
	 * 
	 * @return 返回string值
	 * @throws ASN1Exception
	 */
	public String getString() throws ASN1Exception {
		if (str == null)
			throw new ASN1Exception("bad utf-8 string");
		return str;
	}

	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		// Compares content bytes one by one; the cached Java strings are not consulted, so two
		// objects built from a String and from bytes are equal when their UTF-8 forms match.
		if ((o instanceof UTF8String) == false)
			return false;
		UTF8String octetstring = (UTF8String) o;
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
