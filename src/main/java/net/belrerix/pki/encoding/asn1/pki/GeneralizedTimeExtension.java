/*
 * Wraps one GeneralizedTime value as an extension payload. The value is built by decoding encoded
 * bytes against the GeneralizedTime type, or from a Date with or without milliseconds.
 * getASN1Object returns the held value itself, and getTime reads it back as a Date.
 */
package net.belrerix.pki.encoding.asn1.pki;

import java.util.Date;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1Exception;
import net.belrerix.pki.encoding.asn1.ASN1Object;
import net.belrerix.pki.encoding.asn1.GeneralizedTime;
import net.belrerix.pki.encoding.asn1.GeneralizedTimeType;

public final class GeneralizedTimeExtension extends ExtensionObject {
	private GeneralizedTime value;
	
	/**
	 * Private, so byte input can only arrive through decode; a decode failure ends as an exception
	 * and no instance is created.
	 */
	private GeneralizedTimeExtension(byte[] gteValue) throws PkiException {
		value = (GeneralizedTime) ASN1Object.decode(gteValue, GeneralizedTimeType.getInstance());
	}
	
	public static GeneralizedTimeExtension decode(byte[] gteValue) throws PkiException{
		return new GeneralizedTimeExtension(gteValue);
	}
	
	public GeneralizedTimeExtension(Date time) throws PkiException {
		value=new GeneralizedTime(time);
	}
	/**
	 * includeMillisecond goes straight to GeneralizedTime; the one-argument constructor leaves
	 * that choice to GeneralizedTime's own default.
	 */
	public GeneralizedTimeExtension(Date time, boolean includeMillisecond) throws PkiException {
		value=new GeneralizedTime(time, includeMillisecond);
	}

	public Date getTime() throws ASN1Exception {
		return value.getTime();
	}
	
	@Override
	public ASN1Object getASN1Object() throws PkiException {
		return value;
	}
	
	public static GeneralizedTimeType getASN1Type() {
		return GeneralizedTimeType.getInstance();
	}
}
