/*
 * Holds an extension value that is one OCTET STRING. It is either decoded from DER bytes through
 * decode or wrapped around raw bytes given to the public constructor, and it returns its octets or
 * the ASN.1 object.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1Object;
import net.belrerix.pki.encoding.asn1.OctetString;
import net.belrerix.pki.encoding.asn1.OctetStringType;

public final class OctetStringExtension extends ExtensionObject {
	private OctetString octs;
	/**
	 * The leading boolean gives this decoding constructor a signature distinct from the public
	 * byte[] one. The same byte array is parsed as DER here but wrapped as raw octets there.
	 */
	private OctetStringExtension(boolean valueOnly, byte[] value) throws PkiException {
		this.octs = (OctetString)ASN1Object.decode(value, OctetStringType.getInstance());
	}
	public static OctetStringExtension decode(byte[] value) throws PkiException {
		return new OctetStringExtension(true, value);
	}
	public OctetStringExtension(byte[] value) {
		this.octs = new OctetString(value);
	}
	public byte[] getValue() {
		return octs.getValue();
	}

	public ASN1Object getASN1Object() throws PkiException {
		return octs;
	}
	public static OctetStringType getASN1Type() {
		return OctetStringType.getInstance();
	}
}
