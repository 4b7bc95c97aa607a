/*
 * PkiException subtype raised with a message text; it adds no state of its own.
 */
package net.belrerix.pki.crypto.android.exceptions;

import net.belrerix.pki.PkiException;

/**
 * 用户取消异常
 */
public class UserCancelException extends PkiException {
    public UserCancelException(String msg) {
        super(msg);
    }
}
