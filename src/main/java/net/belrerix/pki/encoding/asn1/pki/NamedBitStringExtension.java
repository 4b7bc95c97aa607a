/*
 * Wraps a BIT STRING whose individual bits carry meaning, held as an extension value. It is built
 * either by decode from encoded bytes or from a boolean array. isSet tests a single bit, and
 * getASN1Object hands back the held bit string for encoding.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1Object;
import net.belrerix.pki.encoding.asn1.BitString;
import net.belrerix.pki.encoding.asn1.BitStringType;

public final class NamedBitStringExtension extends ExtensionObject {
	private BitString bs;

	private NamedBitStringExtension(byte[] buffer) throws PkiException {
		bs = (BitString) ASN1Object.decode(buffer, BitStringType.getInstance());
	}

	public static NamedBitStringExtension decode(byte[] buffer) throws PkiException {
		return new NamedBitStringExtension(buffer);
	}
	public NamedBitStringExtension(boolean[] namedBitString) throws PkiException {
		bs = new BitString(namedBitString);
	}
	public boolean isSet(int index) {
		return bs.isSet(index);
	}
	public ASN1Object getASN1Object() throws PkiException {
		return bs;
	}
	public static BitStringType getASN1Type() {
		return BitStringType.getInstance();
	}
}
