/*
 * Holds an ASN.1 NumericString (universal tag 18) as its text and as one byte per character. init
 * accepts only digits and space, so each char fits in a byte, and any other char makes
 * construction throw.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.UnsupportedEncodingException;

public final class NumericString extends ASN1Object {
	private ASN1Type type;
	private byte[] value;
	private String str;
	
	public NumericString(String value) throws ASN1Exception {
		init(value, NumericStringType.getInstance());
	}
	
	/**
	 * Bytes are decoded as UTF-8 and then validated by init, so a byte outside '0' to '9' and
	 * space is rejected.
	 */
	NumericString(byte[] value) throws ASN1Exception {
		try {
			init(new String(value, "UTF-8"), NumericStringType.getInstance());
		} catch (UnsupportedEncodingException e) {
			throw new ASN1Exception("bad NumericString");
		}
	}
	
	private void init(String value, ASN1Type type) throws ASN1Exception {
		str = value;
		char v[] = value.toCharArray();
		this.value = new byte[v.length];
		for (int i = 0; i < v.length; i++) {
			if (!isNumericChar(v[i])) {
				throw new ASN1Exception("bad NumericString");
			}
			// The cast keeps the low byte, which equals the char because only digits and space
			// reach this line.
			this.value[i] = (byte)v[i];
		}
		this.type = type;
	}
	
	public int getTagClass() {
		return 0;
	}
	
	public int getTagNumber() {
		return 18;
	}
	
	public boolean isConstructed() {
		return false;
	}
	
	public boolean isIndefiniteFormLength() {
		return false;
	}
	
	public long getContentLength() {
		return value.length;
	}
	
	public ASN1Type getASN1Type() {
		return type;
	}
	
	public byte[] getValue() {
		return value;
	}

	public String getString() throws ASN1Exception {
		if (str == null) {
			throw new ASN1Exception("bad NumericString");
		}
		return str;
	}
	
	/**
	 * Only the byte form is compared; the type is ignored.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof NumericString)) {
			return false;
		}
		NumericString o = (NumericString)obj;
		int len = value.length;
		byte[] otmp = o.getValue();
		if (len != otmp.length) {
			return false;
		}
		for (int i = 0; i < len; i++) {
			if (otmp[i] != value[i]) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Accepts space and '0' through '9'. For example, '/' is below '0' and ':' is above '9'.
	 */
	private boolean isNumericChar(char c) {
		if (c == ' ')
			return true;
		if (c < '0')
			return false;
		return (c <= '9');
	}
}
