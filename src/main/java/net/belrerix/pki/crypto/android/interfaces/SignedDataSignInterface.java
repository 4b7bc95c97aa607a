/*
 * Declares PKCS#7 signed-data building: setters for detachment, signer certificate, algorithms and
 * certificate inclusion, and adders for CRLs and OCSP responses, plain or in the Adobe revocation
 * archival form. It also declares a one-shot sign, a signInit/signUpdate/signFinal stream that
 * takes the PIN at init, and addTimeStamp with a TSA URL.
 */
package net.belrerix.pki.crypto.android.interfaces;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;

/**
 * PKCS#7 signed-data signing.
 */
public interface SignedDataSignInterface {

    void addCRL(byte[] crl) throws PkiException;

    void addOCSP(byte[] ocsp) throws PkiException;

    void addAdbeRevocationInfoArchivalCRL(byte[] crl) throws PkiException;

    void addAdbeRevocationInfoArchivalOCSP(byte[] ocsp) throws PkiException;

    boolean setDetached(boolean detach) throws PkiException;

    boolean setSignCertificate(Certificate cert) throws PkiException;

    boolean setSignAlgorithm(int certificate, int signAlg) throws PkiException;

    boolean setIncludeCertOption(int cert) throws PkiException;

    byte[] sign(String userPin, byte[] data, int off, int len) throws PkiException;

    byte[] signInit(String userPin) throws PkiException;

    byte[] signUpdate(byte[] data, int poff, int length) throws PkiException;

    byte[] signFinal() throws PkiException;

    byte[] addTimeStamp(String tsaUrl) throws PkiException;
}
