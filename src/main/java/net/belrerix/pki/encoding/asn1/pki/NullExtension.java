/*
 * Represents an extension whose value is an ASN.1 NULL. decode only checks that the bytes parse as
 * NULL and keeps nothing, and getASN1Object returns the shared Null instance.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1Object;
import net.belrerix.pki.encoding.asn1.Null;
import net.belrerix.pki.encoding.asn1.NullType;

public final class NullExtension extends ExtensionObject {
	private NullExtension(byte[] value) throws PkiException {
		// The decoded object is discarded. Parsing runs only so that a PkiException from bad bytes
		// propagates out of decode.
		ASN1Object.decode(value, NullType.getInstance());
	}
	public static NullExtension decode(byte[] value) throws PkiException {
		return new NullExtension(value);
	}
	public NullExtension() {}

	public ASN1Object getASN1Object() throws PkiException {
		return Null.getInstance();
	}
	public static NullType getASN1Type() {
		return NullType.getInstance();
	}
}
