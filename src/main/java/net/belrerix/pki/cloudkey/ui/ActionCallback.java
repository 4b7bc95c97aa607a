/*
 * Callback pair reporting that an action finished, or that it failed with an ErrorMessage.
 */
package net.belrerix.pki.cloudkey.ui;

import net.belrerix.pki.cloudkey.utility.ErrorMessage;

public interface ActionCallback
{
    void onDone();
    void onError(ErrorMessage error);
}
