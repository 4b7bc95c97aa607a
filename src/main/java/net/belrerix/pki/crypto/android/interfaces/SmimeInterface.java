/*
 * Declares S/MIME work on message text: detecting signed or encrypted messages, starting
 * verification from a string or a stream and then reading the signer certificate, and decrypting
 * with a PIN. It also builds signed, encrypted or combined messages, with attachments passed as
 * string arrays.
 */
package net.belrerix.pki.crypto.android.interfaces;

import java.io.InputStream;
import java.util.List;
import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;

/**
 * S/MIME signing, encrypting and their reverse.
 */
public interface SmimeInterface {

    boolean isSignedSmime(String mime) throws PkiException;

    boolean isEncryptSmime(String mime) throws PkiException;

    void initVerifySignedSmime(String mime) throws PkiException;

    void initVerifySignedSmime(InputStream is) throws PkiException;

    Certificate getSmimeSignedCert() throws PkiException;

    byte[] initDecryptSmime(String smime, String pin) throws PkiException;

    byte[] createTextSignSmime(Certificate cert, String pin, boolean detach, String content, int signAlgorithm, String contentType) throws PkiException;

    byte[] createTextAndAttachedmentSignSmime(Certificate cert, String pin, boolean detach, String content, String[] attachmentFiles, int signAlgorithm, String contentType) throws PkiException;

    byte[] createTextEncryptSmime(List<Certificate> encryptCerts, String content, String contentType) throws PkiException;

    byte[] createTextAndAttachedmentEncryptSmime(List<Certificate> encryptCerts, String content, String[] attachmentFiles, String contentType) throws PkiException;

    /**
     * Takes both sides at once: recipient certificates for encryption, and a signing certificate
     * with its PIN. Attachment files and ready S/MIME attachments come as two separate string
     * arrays.
     */
    byte[] createDataAndAttachedmentSmime(List<Certificate> encryptCerts, Certificate signCert, String pin, boolean detach, String content, String[] attachmentFiles, String[] attachmentSmimes, int signAlgorithm, String contentType) throws PkiException;
}
