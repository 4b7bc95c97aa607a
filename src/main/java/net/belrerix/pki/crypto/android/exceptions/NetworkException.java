/*
 * PkiException subtype that only forwards its message to the parent.
 */
package net.belrerix.pki.crypto.android.exceptions;

import net.belrerix.pki.PkiException;

/**
 * 网络异常
 */
public class NetworkException extends PkiException {
    public NetworkException(String msg) {
        super(msg);
    }
}
