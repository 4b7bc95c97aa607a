/*
 * Holds GeneralString (universal tag 27) contents as raw octets with no character decoding,
 * reported as primitive with definite length.
 */
package net.belrerix.pki.encoding.asn1;

final public class GeneralString extends ASN1Object {
    private byte[] value;
    private ASN1Type type;
    
    public GeneralString(byte[] value) throws ASN1Exception {
    	init(value, GeneralStringType.getInstance());
    }
    
    /**
     * Stores the array reference as given, so later changes to the caller's array show through in
     * this value.
     */
    private void init(byte[] value, ASN1Type type) throws ASN1Exception {
    	this.value  = value;
    	this.type = type;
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
    
    /**
     * Compares octet by octet, so two values are equal only with the same length and bytes.
     */
    public boolean equals(Object obj) {
    	if (!(obj instanceof GeneralString)) return false;
    	GeneralString s = (GeneralString)obj;
    	int n = this.value.length;
    	
    	byte[] d = s.getValue();
    	if (n != d.length) return false;

    	for (int i=0; i<n; ++i) if (d[i] != this.value[i]) return false;
    	return true;
    }
    
	public int getTagClass() {
		return 0;
	}

	public int getTagNumber() {
		return 27;
	}
	
	public boolean isConstructed() {
		return false;
	}

	public boolean isIndefiniteFormLength() {
		return false;
	}
}
