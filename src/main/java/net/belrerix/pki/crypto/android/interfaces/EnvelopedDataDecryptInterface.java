/*
 * Declares a one-shot decrypt of an array slice and a streamed decryptInit, decryptUpdate,
 * decryptFinal set. Both take the password as a string, and getDecryptCert returns a Certificate.
 */
package net.belrerix.pki.crypto.android.interfaces;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;

/**
 * Decrypts PKCS#7 enveloped data with a certificate's private key.
 */
public interface EnvelopedDataDecryptInterface {

    byte[] decrypt(String pwd,byte[] _data,int _start,int _len) throws PkiException;

    void decryptInit(String pwd ) throws PkiException;

    byte[] decryptUpdate(byte[] content, int start, int length) throws PkiException;

    void decryptFinal() throws PkiException;

    void free();

    Certificate getDecryptCert() throws PkiException;
}
