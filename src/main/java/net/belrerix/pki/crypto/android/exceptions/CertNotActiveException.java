/*
 * PkiException subtype raised with a message text; it adds no state of its own.
 */
package net.belrerix.pki.crypto.android.exceptions;

import net.belrerix.pki.PkiException;

/**
 * 证书异常
 */
public class CertNotActiveException extends PkiException {
    public CertNotActiveException(String msg) {
        super(msg);
    }
}
