package net.belrerix.pki.crypto.android.interfaces;

import net.belrerix.pki.PkiException;

/**
 * Encrypts data into PKCS#7 enveloped data for recipient certificates.
 */
public interface EnvelopedDataEncryptInterface {

    byte[] encryptInit() throws PkiException;

    byte[] encryptUpdate(byte[] data, int dataoff, int datalen) throws PkiException;

    byte[] encryptFinal() throws PkiException;
}
