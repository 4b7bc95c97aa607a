/*
 * Holds an extension value that is a single OBJECT IDENTIFIER. It is made either by decoding DER
 * bytes against the OBJECT IDENTIFIER type or from an OID string. The value is exposed as a string
 * or as the ASN.1 object for encoding.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1Object;
import net.belrerix.pki.encoding.asn1.ObjectIdentifier;
import net.belrerix.pki.encoding.asn1.ObjectIdentifierType;

public final class ObjectIdentifierExtension extends ExtensionObject {
	private ObjectIdentifier oid;
	private ObjectIdentifierExtension(byte[] value) throws PkiException {
		this.oid = (ObjectIdentifier)ASN1Object.decode(value, ObjectIdentifierType.getInstance());
	}
	public static ObjectIdentifierExtension decode(byte[] value) throws PkiException {
		return new ObjectIdentifierExtension(value);
	}
	public ObjectIdentifierExtension(String oidstring) throws PkiException {
		this.oid = new ObjectIdentifier(oidstring);
	}
	public String getString() throws PkiException {
		return oid.getString();
	}

	public ASN1Object getASN1Object() throws PkiException {
		return oid;
	}
	public static ObjectIdentifierType getASN1Type() {
		return ObjectIdentifierType.getInstance();
	}
}
