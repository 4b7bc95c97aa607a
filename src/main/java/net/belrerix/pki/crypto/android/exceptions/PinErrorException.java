/*
 * PkiException subtype raised with a message text; it adds no state of its own.
 */
package net.belrerix.pki.crypto.android.exceptions;

import net.belrerix.pki.PkiException;

/**
 * PIN 码有误异常
 */
public class PinErrorException extends PkiException {
    public PinErrorException(String msg) {
        super(msg);
    }
}
