/*
 * Completion hook called once an operation ends or is skipped.
 */
package net.belrerix.pki.crypto.android.bluetooth;

public interface ConnectCallback {
    void finish();
}
