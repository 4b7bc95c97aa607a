/*
 * Forwards results to at most one CloudKeyUiObserver, set through setCloudKeyUIObserver; each
 * notify method silently drops its result while no observer is set.
 */
package net.belrerix.pki.cloudkey.ui;

import net.belrerix.pki.cloudkey.utility.ErrorMessage;

abstract class ObserverDispatcher
{
    private CloudKeyUiObserver observer;

    /**
     * Passes a null ErrorMessage, so afterwards the observer's getErrorMessage returns null.
     */
    protected final void notifyPluginCert(String result, String error)
    {
        if (observer == null)
            return;

        observer.pluginCertDone(result, error, null);
    }

    protected final void notifyVerifyDone(boolean result, String authId, ErrorMessage error)
    {
        if (observer == null)
            return;

        observer.verifyDone(result, authId, error);
    }

    protected final void notifyFingerprintDone(boolean flag, ErrorMessage e)
    {
        if (observer == null)
            return;

        observer.fingerprintBindingDone(flag, e);
    }

    protected final void notifyCertResult(byte[] certBytes, ErrorMessage e)
    {
        if (observer == null)
            return;

        observer.onCertResult(certBytes, e);
    }

    protected final void notifyChangePwdDone(boolean flag, ErrorMessage e)
    {
        if (observer == null)
            return;

        observer.changePwdDone(flag, e);
    }

    /**
     * Replaces any previous observer; passing null stops all notifications.
     */
    public void setCloudKeyUIObserver(CloudKeyUiObserver observer)
    {
        this.observer = observer;
    }
}
