/*
 * Wraps a tagged ASN.1 value as a DistributionPointName once the registered CHOICE type matches
 * it, so one of its tagged alternatives. A mismatch throws PkiException, and the kept TaggedValue
 * is returned as stored.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1TypeManager;
import net.belrerix.pki.encoding.asn1.TaggedValue;
import net.belrerix.pki.encoding.asn1.ChoiceType;

/**
 * DistributionPointName ::= CHOICE { fullName [0] GeneralNames, nameRelativeToCRLIssuer [1] RelativeDistinguishedName }
 */
public final class DistributionPointName {
	private static final ChoiceType type = (ChoiceType) ASN1TypeManager.getInstance().get("DistributionPointName");
	private final TaggedValue value;

	public DistributionPointName(TaggedValue value) throws PkiException {
		if (!type.match(value)) {
			throw new PkiException("not DistributionPointName");
		}
		this.value = value;
	}

	public TaggedValue getASN1Object() {
		return value;
	}
}
