/*
 * Wraps any ASN.1 value that the registered DisplayText CHOICE type accepts, so one of its string
 * alternatives. Other values throw PkiException, and the accepted value is returned as stored.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1TypeManager;
import net.belrerix.pki.encoding.asn1.ASN1Object;
import net.belrerix.pki.encoding.asn1.ChoiceType;

/**
 * DisplayText ::= CHOICE { ia5String, visibleString, bmpString, utf8String }
 */
public final class DisplayText {
	private static final ChoiceType type = (ChoiceType) ASN1TypeManager.getInstance().get("DisplayText");
	private final ASN1Object value;

	public DisplayText(ASN1Object value) throws PkiException {
		if (!type.match(value)) {
			throw new PkiException("not DisplayText");
		}
		this.value = value;
	}

	public ASN1Object getASN1Object() {
		return value;
	}
}
