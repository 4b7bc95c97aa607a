/*
 * Holds an ASN.1 BOOLEAN value (universal tag 1, primitive, one content octet) with the type it is
 * checked against; any nonzero octet reads as true.
 */
package net.belrerix.pki.encoding.asn1;

public final class Boolean extends ASN1Object {
	/**
	 * Shared canonical instances returned by valueOf, encoding true as 0xFF and false as 0x00.
	 */
	public static final Boolean True = new Boolean((byte)-1); //  0xff
	public static final Boolean False = new Boolean((byte)0); //  0x00
	
    private byte value; // only 0x00 or 0xFF are supported,other values wil match to true
    private ASN1Type type;
    
    /**
     * Rejects a type that does not accept this object, so callers get an exception instead of a
     * mismatched pair.
     */
    Boolean(byte value, ASN1Type type) throws ASN1Exception {
    	this.value = value;
    	this.type = type;
    	if (!type.match(this)) throw new ASN1Exception("ASN1 Type Mismatch");
    }
    
    Boolean(byte value) {
    	this.value = value;
    	this.type = BooleanType.getInstance();
    }
    
    public static Boolean valueOf(boolean b) {
    	return b ? Boolean.True : Boolean.False;
    }
    
    public ASN1Type getASN1Type() {
    	return type;
    }
    
    public byte getValue() {
    	return value;
    }
    
    public boolean isTrue() {
    	return value != 0;
    }
    
    /**
     * Compares truth rather than raw octets, so values built from 0x01 and 0xFF are equal.
     */
    public boolean equals(Object obj) {
    	if (!(obj instanceof Boolean)) {
    		return false;
    	}
    	Boolean bool = (Boolean)obj;
    	if (this.isTrue()) {
    		return bool.isTrue();
    	} else {
    		return !bool.isTrue();
    	}
    }
    
    public long getContentLength() {
    	return 1;
    }

	public int getTagClass() {
		return 0;
	}

	public int getTagNumber() {
		return 1;
	}

	public boolean isConstructed() {
		return false;
	}

	public boolean isIndefiniteFormLength() {
		return false;
	}
}
