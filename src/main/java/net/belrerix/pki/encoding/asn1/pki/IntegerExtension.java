/*
 * Wraps one ASN.1 INTEGER as an extension value, created by decoding bytes or from a long or
 * BigInteger. getValue returns the full BigInteger, while getIntegerValue hands off to the
 * INTEGER's own int conversion.
 */
package net.belrerix.pki.encoding.asn1.pki;

import java.math.BigInteger;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1Object;
import net.belrerix.pki.encoding.asn1.IntegerType;

public final class IntegerExtension extends ExtensionObject {
	/**
	 * The fully qualified name keeps the ASN.1 Integer apart from java.lang.Integer, which the
	 * simple name would otherwise mean.
	 */
	private net.belrerix.pki.encoding.asn1.Integer value;
	
	private IntegerExtension(byte[] value) throws PkiException {
		this.value = (net.belrerix.pki.encoding.asn1.Integer) ASN1Object.decode(value, IntegerType.getInstance());
	}
	
	public static IntegerExtension decode(byte[] value) throws PkiException{
		return new IntegerExtension(value);
	}
	
	public IntegerExtension(long l) {
		value = new net.belrerix.pki.encoding.asn1.Integer(l);
	}

	public IntegerExtension(BigInteger bi) {
		value = new net.belrerix.pki.encoding.asn1.Integer(bi);
	}

	public BigInteger getValue() {
		return value.getValue();
	}

	/**
	 * Unlike getValue, this narrows to int and declares PkiException, so callers must handle a
	 * failed conversion.
	 */
	public int getIntegerValue() throws PkiException {
		return value.getIntegerValue();
	}

	@Override
	public ASN1Object getASN1Object() throws PkiException {
		return value;
	}
	
	public static IntegerType getASN1Type() {
		return IntegerType.getInstance();
	}
}
