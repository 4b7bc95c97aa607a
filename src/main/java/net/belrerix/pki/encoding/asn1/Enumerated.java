/*
 * Holds an ENUMERATED value (universal tag 10, primitive) as a BigInteger together with its
 * two's-complement content octets, which are kept so encoding writes them back directly. Values
 * built from numbers derive the octets with toByteArray; values decoded from octets derive the
 * number from them.
 */
package net.belrerix.pki.encoding.asn1;

import java.math.BigInteger;

import net.belrerix.pki.PkiException;

final public class Enumerated extends ASN1Object {
    private BigInteger value;
    private byte[] encode;
    private ASN1Type type;
    
    public Enumerated(BigInteger value) {
    	init(value, EnumeratedType.getInstance());
    }
    
    public Enumerated(long value) {
    	this(BigInteger.valueOf(value));
    }
    
    public Enumerated(BigInteger value, ASN1Type type) throws ASN1Exception {
    	init(value, type);
    	if (!type.match(this)) throw new ASN1Exception("ASN1 Type Mismatch");
    }
    
    /**
     * Decoding path: an empty body is rejected, otherwise the octets are stored as received and
     * read as a signed big-endian integer, so FF gives -1.
     */
    Enumerated(byte[] encode) throws ASN1Exception {
    	if (encode.length == 0) {
    		throw new ASN1Exception("the length of Enumerated must not be 0");
    	}
    	this.encode = encode;
    	this.type = EnumeratedType.getInstance();
    	this.value = new BigInteger(encode);
    }
    
    private void init(BigInteger value, ASN1Type type) {
    	this.type = type;
    	this.value = value;
    	// toByteArray gives the minimal signed form; for example 128 becomes 00 80.
    	this.encode = value.toByteArray();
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
    
    byte[] getEncode() {
    	return encode;
    }
    
    private static final BigInteger maxInteger = BigInteger.valueOf((long)java.lang.Integer.MAX_VALUE);
    private static final BigInteger minInteger = BigInteger.valueOf((long)java.lang.Integer.MIN_VALUE);
    /**
     * Throws unless the value fits in an int: 2147483648 is out of range, while -2147483648 is
     * accepted.
     */
    public int getIntegerValue() throws PkiException {
    	if (value.compareTo(maxInteger) > 0 || value.compareTo(minInteger) < 0) {
    		throw new PkiException("integer out of range "+value.toString(10));
    	}
    	return value.intValue();
    }
    
    /**
     * Only the numeric values are compared, not the stored octets or type.
     */
    public boolean equals(Object obj) {
    	if (!(obj instanceof Enumerated)) return false;
    	Enumerated v = (Enumerated)obj;
    	return this.value.equals(v.getValue());
    }

	public int getTagClass() {
		return 0;
	}

	public int getTagNumber() {
		return 10;
	}
	
	public boolean isConstructed() {
		return false;
	}

	public boolean isIndefiniteFormLength() {
		return false;
	}
}
