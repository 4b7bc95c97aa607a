/*
 * Singleton end-of-contents value: universal tag 0, primitive, with no content octets, used to
 * close indefinite-length encodings.
 */
package net.belrerix.pki.encoding.asn1;

final public class EndofContents extends ASN1Object {
	private final static EndofContents value = new EndofContents();

	private EndofContents() {
	}

	public static EndofContents getInstance() {
		return value;
	}
	
	public ASN1Type getASN1Type() {
		return EndofContentsType.getInstance();
	}
	
	/**
	 * Any two instances are equal because the value carries no data.
	 */
	public boolean equals(Object obj) {
		return obj instanceof EndofContents;
	}
	
	public long getContentLength() {
		return 0;
	}

	public int getTagClass() {
		return 0;
	}

	public int getTagNumber() {
		return 0;
	}

	public boolean isConstructed() {
		return false;
	}

	public boolean isIndefiniteFormLength() {
		return false;
	}
}
