/*
 * Wraps an ASN.1 Sequence as a DigestInfo once it matches the registered type. A mismatch throws
 * PkiException, and an accepted Sequence is returned unchanged by getASN1Object.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1TypeManager;
import net.belrerix.pki.encoding.asn1.Sequence;
import net.belrerix.pki.encoding.asn1.SequenceType;

/**
 * DigestInfo ::= SEQUENCE { digestAlgorithm AlgorithmIdentifier, digest OCTET STRING }
 */
public final class DigestInfo {
	private static final SequenceType type = (SequenceType) ASN1TypeManager.getInstance().get("DigestInfo");
	private final Sequence value;

	public DigestInfo(Sequence value) throws PkiException {
		if (!type.match(value)) {
			throw new PkiException("not DigestInfo");
		}
		this.value = value;
	}

	public Sequence getASN1Object() {
		return value;
	}
}
