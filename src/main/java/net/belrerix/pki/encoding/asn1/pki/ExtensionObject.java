package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.asn1.ASN1Object;

/**
 * The value of a certificate or CRL extension.
 */
public abstract class ExtensionObject {
	public abstract ASN1Object getASN1Object() throws PkiException;
}
