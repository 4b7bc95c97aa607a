/*
 * Wraps an ASN.1 SequenceOf as a Name once it matches the registered type. A mismatch throws
 * PkiException, and the accepted value is returned unchanged.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1TypeManager;
import net.belrerix.pki.encoding.asn1.SequenceOf;
import net.belrerix.pki.encoding.asn1.SequenceOfType;

/**
 * Name ::= SEQUENCE OF RelativeDistinguishedName
 */
public final class Name {
	private static final SequenceOfType type = (SequenceOfType) ASN1TypeManager.getInstance().get("Name");
	private final SequenceOf value;

	public Name(SequenceOf value) throws PkiException {
		if (!type.match(value)) {
			throw new PkiException("not Name");
		}
		this.value = value;
	}

	public SequenceOf getASN1Object() {
		return value;
	}
}
