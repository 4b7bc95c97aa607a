package net.belrerix.pki.crypto.android.interfaces;

import net.belrerix.pki.Certificate;

/**
 * Told of each verified PDF signature: the field (or signature) name and its signer's certificate.
 */
public interface PdfVerifyCallback {
    void verifyCert(String name, Certificate cert);
}
