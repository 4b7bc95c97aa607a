/*
 * Holds an ASN.1 INTEGER (universal tag 2, primitive, definite length) as a BigInteger together
 * with its content octets. Values built from a number take their octets from
 * BigInteger.toByteArray, decoded values keep the received octets, and getContentEncode hands
 * those octets to the encoder.
 */
package net.belrerix.pki.encoding.asn1;

import java.math.BigInteger;

import net.belrerix.pki.PkiException;

public final class Integer extends ASN1Object {
	/**
	 * These bounds are used by getIntegerValue. For example, 2147483648 is above maxInteger and
	 * makes it throw.
	 */
	private static final BigInteger maxInteger = BigInteger.valueOf((long)java.lang.Integer.MAX_VALUE);
	private static final BigInteger minInteger = BigInteger.valueOf((long)java.lang.Integer.MIN_VALUE);
	private ASN1Type type;
	private BigInteger value;
	private byte[] encode;
	
	public Integer(BigInteger value) {
		init(value, IntegerType.getInstance());
	}
	
	public Integer(long value) {
		this(BigInteger.valueOf(value));
	}
	
	/**
	 * Unlike the other constructors, this one requires the given type to accept the value, or it
	 * throws.
	 */
	public Integer(BigInteger value, ASN1Type type) throws ASN1Exception {
		init(value, type);
		if (!type.match(this)) {
			throw new ASN1Exception("ASN1 Type Mismatch");
		}
	}
	
	private void init(BigInteger value, ASN1Type type) {
		this.type = type;
		this.value = value;
		// toByteArray gives minimal big-endian two's-complement octets. For example, 128 becomes
		// 00 80 and -1 becomes FF.
		encode = value.toByteArray();
	}
	
	Integer(byte[] content) throws ASN1Exception {
		if (content.length == 0) {
			throw new ASN1Exception("the length of Integer must not be 0");
		}
		encode = content;
		type = IntegerType.getInstance();
		// Content is read as big-endian two's complement, so FF decodes to -1.
		value = new BigInteger(content);
	}
	
	public int getTagClass() {
		return 0;
	}
	
	public int getTagNumber() {
		return 2;
	}
	
	public boolean isConstructed() {
		return false;
	}
	
	public boolean isIndefiniteFormLength() {
		return false;
	}

	public long getContentLength() {
		return encode.length;
	}
	
	public ASN1Type getASN1Type() {
		return type;
	}
	
	public BigInteger getValue() {
		return value;
	}
	
	public int getIntegerValue() throws PkiException {
	    if (value.compareTo(maxInteger) > 0 || value.compareTo(minInteger) < 0) {
	        throw new PkiException("integer out of range " + value.toString(10));
	    }
	    return value.intValue();
	}
	
	public byte[] getContentEncode() {
		return encode;
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof Integer)) {
			return false;
		}
		Integer o = (Integer)obj;
		// Only the numeric value is compared; the type and the stored octets are ignored.
		return value.equals(o.getValue());
	}
}
