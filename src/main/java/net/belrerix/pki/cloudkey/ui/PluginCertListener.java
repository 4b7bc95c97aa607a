/*
 * Receives a mechanism id with a certificate string, or a cancellation.
 */
package net.belrerix.pki.cloudkey.ui;

public interface PluginCertListener
{
    void onPluginCert(String mechanismId, String certDerBase64);
    void onCancel();
}
