/*
 * Holds an AlgorithmIdentifier Sequence that has been checked against the registered type, either
 * decoded or built from an object identifier alone. Readers take the OID from the first element
 * and the parameters by name, turning Unknown parameters into basic ASN.1 values. getASN1Object
 * returns the stored Sequence itself, so a caller that adds to it changes this identifier.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1Object;
import net.belrerix.pki.encoding.asn1.ASN1TypeManager;
import net.belrerix.pki.encoding.asn1.ObjectIdentifier;
import net.belrerix.pki.encoding.asn1.Sequence;
import net.belrerix.pki.encoding.asn1.SequenceOf;
import net.belrerix.pki.encoding.asn1.SequenceType;
import net.belrerix.pki.encoding.asn1.Unknown;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }
 */
public final class AlgorithmIdentifier {
	private static final SequenceType type = (SequenceType) ASN1TypeManager.getInstance().get("AlgorithmIdentifier");
	private final Sequence seq;

	public AlgorithmIdentifier(Sequence seq) throws PkiException {
		if (!type.match(seq)) {
			throw new PkiException("not AlgorithmIdentifier");
		}
		this.seq = seq;
	}

	/**
	 * @return the identifier of the algorithm without parameters
	 */
	public static AlgorithmIdentifier CreateAlgorithmIdentifier(String oid) throws PkiException {
		// The Sequence holds only the OID, with parameters absent, and the constructor still runs
		// the type check on it.
		Sequence seq = new Sequence(type);
		seq.add(new ObjectIdentifier(oid));
		return new AlgorithmIdentifier(seq);
	}

	public String getOid() {
		return ((ObjectIdentifier) seq.get(0)).getString();
	}

	/**
	 * @return the parameters as basic values (a SEQUENCE as a {@link Sequence}), or null
	 */
	public ASN1Object getParam() throws PkiException {
		return toBasic(seq.get("parameters"));
	}

	/**
	 * Values that are not Unknown come back as given, and so does null, because null is no
	 * instance of Unknown. An Unknown that decodes to a SequenceOf is rebuilt as a Sequence of the
	 * same type, with each element converted in turn, so nested Unknowns are resolved at every
	 * level.
	 */
	static ASN1Object toBasic(ASN1Object value) throws PkiException {
		if (!(value instanceof Unknown)) {
			return value;
		}
		ASN1Object basic = ((Unknown) value).toBasicASN1Object();
		if (basic instanceof SequenceOf) {
			SequenceOf list = (SequenceOf) basic;
			Sequence s = new Sequence(list.getASN1Type());
			for (int i = 0; i < list.size(); i++) {
				s.add(toBasic(list.get(i)));
			}
			return s;
		}
		return basic;
	}

	public Sequence getASN1Object() {
		return seq;
	}
}
