/*
 * Base observer whose callbacks each store the ErrorMessage they receive, so getErrorMessage
 * returns the error from the latest callback. A subclass override that skips the super call leaves
 * that stored value unchanged.
 */
package net.belrerix.pki.cloudkey.ui;

import net.belrerix.pki.cloudkey.utility.ErrorMessage;

public abstract class CloudKeyUiObserver
{
    private ErrorMessage lastError;

    protected void onCertResult(byte[] certBytes, ErrorMessage error)
    {
        this.lastError = error;
    }

    protected void changePwdDone(boolean result, ErrorMessage error)
    {
        this.lastError = error;
    }

    protected void fingerprintBindingDone(boolean result, ErrorMessage error)
    {
        this.lastError = error;
    }

    public final ErrorMessage getErrorMessage()
    {
        return this.lastError;
    }

    /**
     * Only message is stored; the String error argument is not kept.
     */
    protected void pluginCertDone(String result, String error, ErrorMessage message)
    {
        this.lastError = message;
    }

    protected void verifyDone(boolean result, String authId, ErrorMessage error)
    {
        this.lastError = error;
    }
}
