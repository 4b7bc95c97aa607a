/*
 * Final outcome of a fingerprint authentication: a success flag, a message and error details.
 */
package net.belrerix.netcafingerprintauth;

import net.belrerix.pki.cloudkey.utility.ErrorMessage;

public interface AuthCallback {

    void onResult(boolean type, String message, ErrorMessage errorMessage);

}
