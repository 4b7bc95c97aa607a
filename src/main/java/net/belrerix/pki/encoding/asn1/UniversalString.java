/*
 * Holds an ASN.1 UniversalString (UNIVERSAL 28) as four-byte big-endian UTF-32 code units
 * alongside the Java String. The public constructor encodes a String with UTF-32BE. The package
 * constructor, used by UniversalStringType when decoding, rejects any byte count that is not a
 * multiple of 4 and then decodes the bytes. The object is reported as primitive with a definite
 * length, and equality compares content bytes only.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.UnsupportedEncodingException;

/**
 * UniversalString
 * <pre>
 * UniversalString ::= [UNIVERSAL 28] IMPLICIT UniversalString OCTET STRING
 * </pre>
 */
public final class UniversalString extends ASN1Object {
	private byte[] value;
	private ASN1Type type;
	private String str;

	/**
	 * 构造UniversalString
	 * 
	 * @param value
	 *            UniversalString值
	 */
	public UniversalString(String value) {
		// Unlike the byte-array constructor, this path declares no exception: a missing charset
		// leaves value null instead.
		init(value, UniversalStringType.getInstance());
	}

	UniversalString(byte[] value) throws ASN1Exception {
		// Each character takes 4 bytes: a 6-byte array is rejected, while an 8-byte array decodes
		// as two characters.
		if (value.length % 4 != 0)
			throw new ASN1Exception("bad UniversalString length");
		// The input array is kept as is, not copied.
		this.value = value;
		this.type = UniversalStringType.getInstance();
		try {
			// If the UTF-32BE charset cannot be found, str stays null and getString throws later.
			this.str = new String(value, "UTF-32BE");
		} catch (UnsupportedEncodingException ex) {
			this.str = null;
		}
	}

	private void init(String value, ASN1Type type) {
		this.str = value;
		try {
			// If UTF-32BE is unavailable, value is left null.
			this.value = value.getBytes("UTF-32BE");
		} catch (UnsupportedEncodingException ex) {
			this.value = null;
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
		return 28;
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
	 * 获取UniversalString字节
	 * 
	 * @return 返回作为输入的字节，调用者不应该改变此数组中的内容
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
			throw new ASN1Exception("bad UniversalString");
		return str;
	}

	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		// Equality is byte-by-byte on the content; the Java strings are not compared.
		if ((o instanceof UniversalString) == false)
			return false;
		UniversalString octetstring = (UniversalString) o;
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
