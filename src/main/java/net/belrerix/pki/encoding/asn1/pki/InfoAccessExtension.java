/*
 * Holds an access-information extension as a SEQUENCE OF access descriptions, using the
 * "AuthorityInfoAccessSyntax" type from the shared type registry. An instance comes from decoding
 * bytes, or starts empty and is filled with add. get builds an AccessDescription view over a
 * stored element. The registry lookup runs once in the static initializer, so every instance
 * shares the same type.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1Object;
import net.belrerix.pki.encoding.asn1.ASN1TypeManager;
import net.belrerix.pki.encoding.asn1.Sequence;
import net.belrerix.pki.encoding.asn1.SequenceOf;
import net.belrerix.pki.encoding.asn1.SequenceOfType;

public final class InfoAccessExtension extends ExtensionObject {
	private static final SequenceOfType type;
	static {
		type=(SequenceOfType)ASN1TypeManager.getInstance().get("AuthorityInfoAccessSyntax");
	}
	
	/**
	 * Holds the encoded form of each added AccessDescription; size and get read this list
	 * directly.
	 */
	private SequenceOf seqOf;
	
	private InfoAccessExtension(byte[] iaeValue) throws PkiException {
		seqOf = (SequenceOf)ASN1Object.decode(iaeValue, type);
	}
	
	public static InfoAccessExtension decode(byte[] iaeValue) throws PkiException{
		return new InfoAccessExtension(iaeValue);
	}
	
	public InfoAccessExtension(){
		seqOf=new SequenceOf(type);
	}
	
	public void add(AccessDescription ad) throws PkiException {
		seqOf.add(ad.getASN1Object());
	}
	
	public int size() {
		return seqOf.size();
	}
	
	public AccessDescription get(int i) throws PkiException {
		ASN1Object o=seqOf.get(i);
		// A null element from the sequence is returned as null instead of being wrapped.
		if(o==null) {
			return null;
		}
		return new AccessDescription((Sequence)o);
	}

	@Override
	public ASN1Object getASN1Object() throws PkiException {
		// An empty list is refused when the object is requested, so at least one add must come
		// before getASN1Object.
		if(size()==0){
			throw new PkiException("not InfoAccessExtension");
		}
		return seqOf;
	}
	
	public static SequenceOfType getASN1Type() {
		return type;
	}
}
