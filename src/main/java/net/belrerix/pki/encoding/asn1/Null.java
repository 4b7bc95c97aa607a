/*
 * Represents the ASN.1 NULL value, which has universal tag 5, is primitive, and has empty content.
 * getInstance returns one shared value bound to NullType.
 */
package net.belrerix.pki.encoding.asn1;

public final class Null extends ASN1Object {
	private static final Null value = new Null();
	private ASN1Type type;
	
	/**
	 * This constructor binds the given type and throws unless that type's match accepts a Null.
	 */
	Null(ASN1Type type) throws ASN1Exception {
		this.type = type;
		if (!type.match(this)) {
			throw new ASN1Exception("ASN1 Type Mismatch");
		}
	}
	
	Null() {
		type = NullType.getInstance();
	}
	
	public static Null getInstance() {
		return value;
	}

	public int getTagClass() {
		return 0;
	}

	public int getTagNumber() {
		return 5;
	}

	public boolean isConstructed() {
		return false;
	}
	
	public boolean isIndefiniteFormLength() {
		return false;
	}

	public long getContentLength() {
		return 0;
	}
	
	public ASN1Type getASN1Type() {
		return type;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Null)) {
			return false;
		}
		return true;
	}
}
