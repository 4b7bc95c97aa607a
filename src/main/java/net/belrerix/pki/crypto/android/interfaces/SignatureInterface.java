/*
 * Declares a signer and verifier set up by init with an int algorithm code, a certificate and a
 * password. Streamed update calls feed sign or verify, while signHash and verifyHash work in one
 * call.
 */
package net.belrerix.pki.crypto.android.interfaces;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;

/**
 * Plain (non-PKCS#7) signing and verifying with a certificate's key.
 */
public interface SignatureInterface {

    void init(int signAlgo, Certificate cert, String password) throws PkiException;

    void free();

    byte[] signHash(byte[] data) throws PkiException;

    void signUpdate(byte[] data, int dataOffset, int dataLen) throws PkiException;

    byte[] sign() throws PkiException;

    void verifyUpdate(byte[] data, int offset, int len) throws PkiException;

    boolean verify(byte[] sign) throws PkiException;

    boolean verifyHash(byte[] input, byte[] signature) throws PkiException;

    /**
     * The SM2 identifier goes in as raw bytes, so a caller holding a text id must encode it first.
     */
    byte[] computeSM2Z(byte[] sm2Id) throws PkiException;
}
