/*
 * Wraps an extension value holding a SEQUENCE OF DigestInfo. decode parses DER bytes against the
 * shared type, and the public constructor starts an empty sequence. add and get convert between
 * DigestInfo objects and the raw sequence elements.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1Object;
import net.belrerix.pki.encoding.asn1.ASN1TypeManager;
import net.belrerix.pki.encoding.asn1.Sequence;
import net.belrerix.pki.encoding.asn1.SequenceOf;
import net.belrerix.pki.encoding.asn1.SequenceOfType;

/**
 * Extension value that is a SEQUENCE OF DigestInfo, typed by the registered
 * "BelrerixPrevCertThumbPrint" definition.
 */
public final class BelrerixPrevCertThumbPrintExtension extends ExtensionObject {
	/**
	 * Looked up once, when the class loads. Every instance decodes and builds against this same
	 * type, so it depends on that name being registered in the type manager by then.
	 */
	private static final SequenceOfType type = (SequenceOfType)ASN1TypeManager.getInstance().get("BelrerixPrevCertThumbPrint");
	private SequenceOf seqOf;
	private BelrerixPrevCertThumbPrintExtension(byte[] value) throws PkiException {
		seqOf = (SequenceOf)ASN1Object.decode(value, type);
	}
	public static BelrerixPrevCertThumbPrintExtension decode(byte[] value) throws PkiException {
		return new BelrerixPrevCertThumbPrintExtension(value);
	}
	public BelrerixPrevCertThumbPrintExtension() {
		seqOf = new SequenceOf(type);
	}
	public void add(DigestInfo di) throws PkiException {
		seqOf.add(di.getASN1Object());
	}
	public int size() {
		return seqOf.size();
	}
	public DigestInfo get(int index) throws PkiException {
		// A null element yields null rather than a DigestInfo. Any other element is cast to
		// Sequence and wrapped.
		ASN1Object o = seqOf.get(index);
		if (o == null)
			return null;
		return new DigestInfo((Sequence)o);
	}
	public ASN1Object getASN1Object() throws PkiException {
		return seqOf;
	}
	public static SequenceOfType getASN1Type() {
		return type;
	}
}
