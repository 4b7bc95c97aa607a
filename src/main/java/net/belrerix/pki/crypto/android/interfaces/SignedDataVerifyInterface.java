/*
 * Declares PKCS#7 verifying in three shapes: one call taking original and signed data, a detached
 * stream that takes the signature at init and the original content in updates, and an attached
 * stream whose updates take signed data and return bytes. Checks for signed and detached form, a
 * verify level, signer certificates, a timestamp adder and free round it out.
 */
package net.belrerix.pki.crypto.android.interfaces;

import java.util.List;
import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;

/**
 * PKCS#7 signed-data verifying.
 */
public interface SignedDataVerifyInterface {

    void setVerifyLevel(int VerifyLevel) throws PkiException;

    boolean signedDataVerify(final byte[] oriData, final byte[] signedData) throws PkiException;

    boolean signedDataVerify2(final byte[] oriData, int offset, int oriLen, final byte[] signedData) throws PkiException;

    boolean isDetachedSignedData(final byte[] data) throws PkiException;

    boolean isSignedData(final byte[] data) throws PkiException;

    boolean detachedVerifyInit(final byte[] signedData, int offset, int signedLen) throws PkiException;

    boolean detachedVerifyUpdate(final byte[] oriData, int offset, int oriLen) throws PkiException;

    boolean detachedVerifyFinal() throws PkiException;

    boolean verifyInit() throws PkiException;

    byte[] verifyUpdate(final byte[] signedData, int oriOffest, int oriLen) throws PkiException;

    boolean verifyFinal() throws PkiException;

    byte[] addTimeStamp(String tspUrl) throws PkiException;

    List<Certificate> getSignCerts() throws PkiException;

    void free();
}
