/*
 * Builds and reads an issuing-distribution-point extension as an ASN.1 SEQUENCE whose fields are
 * tagged values. The static initializer fetches the sequence type and each field's tagged type
 * from the shared registry once. Constructors then assemble the sequence field by field, check an
 * existing Sequence against the type, or decode bytes. Getters look fields up by name and unwrap
 * each TaggedValue to its inner value.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1Object;
import net.belrerix.pki.encoding.asn1.ASN1TypeManager;
import net.belrerix.pki.encoding.asn1.BitString;
import net.belrerix.pki.encoding.asn1.Sequence;
import net.belrerix.pki.encoding.asn1.SequenceType;
import net.belrerix.pki.encoding.asn1.TaggedType;
import net.belrerix.pki.encoding.asn1.TaggedValue;

public final class IssuingDistributionPointExtension extends ExtensionObject {
	/**
	 * Each TaggedType below wraps its field's value with that field's tag; its registry key is the
	 * sequence name, a dot and the field name.
	 */
	private static final SequenceType type;
	private static final TaggedType distributionPointType;
	private static final TaggedType onlyContainsUserCertsType;
	private static final TaggedType onlyContainsCACertsType;
	private static final TaggedType onlySomeReasonsType;
	private static final TaggedType indirectCRLType;
	private static final TaggedType onlyContainsAttributeCertsType;

	static {
		type=(SequenceType)ASN1TypeManager.getInstance().get("IssuingDistributionPoint");
		distributionPointType=(TaggedType)ASN1TypeManager.getInstance().get("IssuingDistributionPoint.distributionPoint");
		onlyContainsUserCertsType=(TaggedType)ASN1TypeManager.getInstance().get("IssuingDistributionPoint.onlyContainsUserCerts");
		onlyContainsCACertsType=(TaggedType)ASN1TypeManager.getInstance().get("IssuingDistributionPoint.onlyContainsCACerts");
		onlySomeReasonsType=(TaggedType)ASN1TypeManager.getInstance().get("IssuingDistributionPoint.onlySomeReasons");
		indirectCRLType=(TaggedType)ASN1TypeManager.getInstance().get("IssuingDistributionPoint.indirectCRL");
		onlyContainsAttributeCertsType=(TaggedType)ASN1TypeManager.getInstance().get("IssuingDistributionPoint.onlyContainsAttributeCerts");
	}
	
	/**
	 * Backing sequence; every getter reads from it and getASN1Object returns it as is.
	 */
	private Sequence seq;
	
	public IssuingDistributionPointExtension(
			DistributionPointName distributionPoint,
			boolean onlyContainsUserCerts,
			boolean onlyContainsCACerts,
			BitString onlySomeReasons,
			boolean indirectCRL,
			boolean onlyContainsAttributeCerts
			) throws PkiException {
		// Counts how many of the three "only contains" flags are true. For example, user=true and
		// CA=true give i=2, and the constructor throws before building anything.
		int i=0;
		if(onlyContainsUserCerts){
			i++;
		}
		if(onlyContainsCACerts){
			i++;
		}
		if(onlyContainsAttributeCerts){
			i++;
		}
		if(i>1){
			throw new PkiException("at most one of onlyContainsUserCerts, onlyContainsCACerts and onlyContainsAttributeCerts may be set to TRUE");
		}
		
		// Fields are added in a fixed order: distribution point, user, CA, reasons, indirect,
		// attribute. The optional distributionPoint and onlySomeReasons are left out when null,
		// while each of the four flags is written as TRUE or FALSE.
		seq=new Sequence(type);
		if(distributionPoint!=null){
			seq.add(new TaggedValue(distributionPointType, distributionPoint.getASN1Object()));
		}
		if(onlyContainsUserCerts) {
			seq.add(new TaggedValue(onlyContainsUserCertsType, net.belrerix.pki.encoding.asn1.Boolean.True));
		} else {
			seq.add(new TaggedValue(onlyContainsUserCertsType, net.belrerix.pki.encoding.asn1.Boolean.False));
		}
		if(onlyContainsCACerts) {
			seq.add(new TaggedValue(onlyContainsCACertsType, net.belrerix.pki.encoding.asn1.Boolean.True));
		} else {
			seq.add(new TaggedValue(onlyContainsCACertsType, net.belrerix.pki.encoding.asn1.Boolean.False));
		}
		if(onlySomeReasons!=null){
			seq.add(new TaggedValue(onlySomeReasonsType, onlySomeReasons));
		}
		if(indirectCRL) {
			seq.add(new TaggedValue(indirectCRLType, net.belrerix.pki.encoding.asn1.Boolean.True));
		} else {
			seq.add(new TaggedValue(indirectCRLType, net.belrerix.pki.encoding.asn1.Boolean.False));
		}
		if(onlyContainsAttributeCerts) {
			seq.add(new TaggedValue(onlyContainsAttributeCertsType, net.belrerix.pki.encoding.asn1.Boolean.True));
		} else {
			seq.add(new TaggedValue(onlyContainsAttributeCertsType, net.belrerix.pki.encoding.asn1.Boolean.False));
		}
	}
	
	public IssuingDistributionPointExtension(Sequence seq) throws PkiException {
		// A sequence whose structure does not fit the registry type fails here instead of later in
		// a getter.
		if(!type.match(seq)){
			throw new PkiException("not IssuingDistributionPointExtension");
		}
		this.seq=seq;
	}
	
	private IssuingDistributionPointExtension(byte[] value) throws PkiException {
		// No separate match check is made; the structure rests on decoding against the same type.
		this.seq = (Sequence)ASN1Object.decode(value, type);
	}
	
	public static IssuingDistributionPointExtension decode(byte[] value) throws PkiException{
		return new IssuingDistributionPointExtension(value);
	}
	

	public DistributionPointName getDistributionPoint() throws PkiException {
		// An absent optional field yields null. The value is unwrapped twice: the outer
		// TaggedValue carries the field's tag, and its inner value is another TaggedValue that
		// DistributionPointName is built from.
		ASN1Object o=seq.get("distributionPoint");
		if(o==null){
			return null;
		}
		return new DistributionPointName((TaggedValue)((TaggedValue)o).getInnerValue());
	}
	
	public BitString getOnlySomeReasons() throws PkiException {
		ASN1Object o=seq.get("onlySomeReasons");
		if(o==null){
			return null;
		}
		return (BitString)((TaggedValue)o).getInnerValue();
	}
	
	public boolean isOnlyContainsUserCerts() throws PkiException {
		// These four flag getters have no null check, so they rely on the field being present,
		// which the field-by-field constructor guarantees by always writing all four flags.
		return ((net.belrerix.pki.encoding.asn1.Boolean)((TaggedValue)seq.get("onlyContainsUserCerts")).getInnerValue()).isTrue();
	}
	public boolean isOnlyContainsCACerts() throws PkiException {
		return ((net.belrerix.pki.encoding.asn1.Boolean)((TaggedValue)seq.get("onlyContainsCACerts")).getInnerValue()).isTrue();
	}
	public boolean isIndirectCRL() throws PkiException {
		return ((net.belrerix.pki.encoding.asn1.Boolean)((TaggedValue)seq.get("indirectCRL")).getInnerValue()).isTrue();
	}
	public boolean isOnlyContainsAttributeCerts() throws PkiException {
		return ((net.belrerix.pki.encoding.asn1.Boolean)((TaggedValue)seq.get("onlyContainsAttributeCerts")).getInnerValue()).isTrue();
	}
	

	@Override
	public ASN1Object getASN1Object() throws PkiException {
		return seq;
	}
	
	public static SequenceType getASN1Type() {
		return type;
	}
}
