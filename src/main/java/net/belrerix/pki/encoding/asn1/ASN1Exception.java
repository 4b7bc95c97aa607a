package net.belrerix.pki.encoding.asn1;

import net.belrerix.pki.PkiException;

/**
 * Raised when a value does not fit its ASN.1 type or an encoding is malformed.
 */
public class ASN1Exception extends PkiException {
    public ASN1Exception(String message) {
        super(message);
    }
}
