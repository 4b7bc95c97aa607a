/*
 * PkiException subtype that only forwards its message to the parent.
 */
package net.belrerix.pki.crypto.android.exceptions;

import net.belrerix.pki.PkiException;

public class CertOutOfDateException extends PkiException {
    public CertOutOfDateException(String msg) {
        super(msg);
    }
}
