package net.belrerix.pki.crypto.android.interfaces;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;

/**
 * Signs the data a scanned QR code names and submits the signature.
 */
public interface QrcodeSignInterface {

    void init(String url) throws PkiException;

    boolean isNeedAuthCode() throws PkiException;

    String requestSignContent(String authCode) throws PkiException;

    int signContent(Certificate signCert, String pwdOrAuthen) throws PkiException;
}
