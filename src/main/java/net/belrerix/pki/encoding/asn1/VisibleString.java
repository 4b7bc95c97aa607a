/*
 * Holds an ASN.1 VisibleString (UNIVERSAL 26) as a Java String plus one byte per character,
 * limited to the characters 0x20 to 0x7E. Both constructors end in init, which checks every
 * character and builds the byte array. The package constructor, used by VisibleStringType when
 * decoding, first decodes the input bytes as UTF-8. The object is reported as primitive with a
 * definite length, and equality compares the byte arrays.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.UnsupportedEncodingException;

/**
 * VisibleString
 * <pre>
 * VisibleString ::= [UNIVERSAL 26] IMPLICIT VisibleString OCTET STRING
 * </pre>
 */
public final class VisibleString extends ASN1Object {
	private ASN1Type type;
	private byte[] value;
	private String str;

	/**
	 * 构造VisibleString
	 * 
	 * @param value
	 *            字符串
	 * @throws ASN1Exception
	 */
	public VisibleString(String value) throws ASN1Exception {
		// Throws ASN1Exception as soon as a character outside 0x20 to 0x7E is found.
		init(value, VisibleStringType.getInstance());
	}

	VisibleString(byte[] encode) throws ASN1Exception {
		try {
			// A byte above 0x7E does not decode to a char in the visible range, so init rejects
			// it. Example: bytes 0x41 0x42 give "AB" and value {0x41, 0x42}, while a 0x0A byte
			// gives a newline and is rejected. value ends up as a new array, not the input array.
			this.str = new String(encode, "UTF-8");
			init(this.str, VisibleStringType.getInstance());
		} catch (UnsupportedEncodingException ex) {
			throw new ASN1Exception("bad VisibleString");
		}
	}

	private void init(String value, ASN1Type type) throws ASN1Exception {
		this.str = value;
		char[] chars = value.toCharArray();
		// The array is sized to the char count, which matches the byte count because only
		// single-byte ASCII characters get past the check.
		this.value = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			if (isVisibleChar(chars[i]) == false)
				throw new ASN1Exception("bad VisibleString");
			// The cast loses nothing, since every accepted char is below 0x80.
			this.value[i] = (byte) chars[i];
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
		return 26;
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
	 * 获取VisibleString字节
	 * 
	 * @return 返回VisibleString作为输入的字节数组，调用者不应该改变此数组中的内容
	 */
	public byte[] getValue() {
		return value;
	}

	/**
	 * 获取string值
	 * 
	 * @return 返回string
	 * @throws ASN1Exception
	 */
	public String getString() throws ASN1Exception {
		if (str == null)
			throw new ASN1Exception("bad VisibleString");
		return str;
	}

	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		// Compares the encoded bytes; since they come from the same characters, this matches
		// comparing the strings.
		if ((o instanceof VisibleString) == false)
			return false;
		VisibleString octetstring = (VisibleString) o;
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

	/*
	 * 仅检查字符是否在可见 ASCII 范围 (0x20-0x7E) 内
	 */
	private static boolean isVisibleChar(char c) {
		return c >= 0x20 && c <= 0x7E;
	}
}
