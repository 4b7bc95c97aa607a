/*
 * Wraps an ASN.1 Sequence as an AccessDescription, accepting it only when it matches the type
 * registered under that name in ASN1TypeManager.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1TypeManager;
import net.belrerix.pki.encoding.asn1.Sequence;
import net.belrerix.pki.encoding.asn1.SequenceType;

/**
 * AccessDescription ::= SEQUENCE { accessMethod OBJECT IDENTIFIER, accessLocation GeneralName }
 */
public final class AccessDescription {
	private static final SequenceType type = (SequenceType) ASN1TypeManager.getInstance().get("AccessDescription");
	private final Sequence value;

	public AccessDescription(Sequence value) throws PkiException {
		// A mismatching value is refused with PkiException, so every instance holds a Sequence
		// that passed the check.
		if (!type.match(value)) {
			throw new PkiException("not AccessDescription");
		}
		this.value = value;
	}

	public Sequence getASN1Object() {
		return value;
	}
}
