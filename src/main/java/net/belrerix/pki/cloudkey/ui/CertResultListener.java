/*
 * Receives a verification result with its token, and a certificate result, each with an
 * ErrorMessage.
 */
package net.belrerix.pki.cloudkey.ui;

import net.belrerix.pki.cloudkey.utility.ErrorMessage;

public interface CertResultListener
{
    void onVerifyDone(boolean flag, String token, ErrorMessage error);
    void onCertReceived(byte[] certBytes, ErrorMessage error);
}
