/*
 * Holds a SubjectPublicKeyInfo Sequence, either decoded and checked against the registered type,
 * or built inside the package from an algorithm and a BIT STRING. Accessors read element 0 as the
 * algorithm and element 1 as the key.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1TypeManager;
import net.belrerix.pki.encoding.asn1.BitString;
import net.belrerix.pki.encoding.asn1.Sequence;
import net.belrerix.pki.encoding.asn1.SequenceType;

/**
 * SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT STRING }
 */
public final class SubjectPublicKeyInfo {
	private static final SequenceType type = (SequenceType) ASN1TypeManager.getInstance().get("SubjectPublicKeyInfo");
	private final Sequence seq;

	public SubjectPublicKeyInfo(Sequence seq) throws PkiException {
		if (!type.match(seq)) {
			throw new PkiException("not SubjectPublicKeyInfo");
		}
		this.seq = seq;
	}

	/**
	 * This path skips the type check, and it stores the algorithm's own Sequence, so later changes
	 * to that Sequence show up here.
	 */
	SubjectPublicKeyInfo(AlgorithmIdentifier algorithm, BitString subjectPublicKey) throws PkiException {
		this.seq = new Sequence(type);
		seq.add(algorithm.getASN1Object());
		seq.add(subjectPublicKey);
	}

	public AlgorithmIdentifier getAlgorithm() throws PkiException {
		// A new AlgorithmIdentifier is made on each call, which re-runs its type check.
		return new AlgorithmIdentifier((Sequence) seq.get(0));
	}

	public BitString getSubjectPublicKey() {
		return (BitString) seq.get(1);
	}

	public Sequence getASN1Object() {
		return seq;
	}
}
