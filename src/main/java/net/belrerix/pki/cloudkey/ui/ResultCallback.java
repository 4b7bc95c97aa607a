/*
 * Reports success, or failure together with an ErrorMessage.
 */
package net.belrerix.pki.cloudkey.ui;

import net.belrerix.pki.cloudkey.utility.ErrorMessage;

public interface ResultCallback
{
    void onSuccess();
    void onFailure(ErrorMessage error);
}
