/*
 * PkiException subtype raised with a message text; it adds no state of its own.
 */
package net.belrerix.pki.crypto.android.exceptions;

import net.belrerix.pki.PkiException;

/**
 * 设备未找到异常
 */
public class DeviceNotFoundException extends PkiException {
    public DeviceNotFoundException(String msg) {
        super(msg);
    }
}
