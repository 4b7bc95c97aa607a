/*
 * A PkiException subclass whose only constructor passes its message up.
 */
package net.belrerix.pki.crypto.android.exceptions;

import net.belrerix.pki.PkiException;

/**
 * 证书已吊销
 */
public class CertRevokedException extends PkiException {
    public CertRevokedException(String msg) {
        super(msg);
    }
}
