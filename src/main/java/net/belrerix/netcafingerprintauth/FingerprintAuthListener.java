/*
 * Receives fingerprint dialog outcomes; FingerprintAuthManager's own implementation turns each one
 * into an AuthCallback.onResult call.
 */
package net.belrerix.netcafingerprintauth;

import net.belrerix.pki.cloudkey.utility.ErrorMessage;

public interface FingerprintAuthListener {


    void onSuccess(String message, ErrorMessage errorMessage);

    void onCheckSupportFailed(ErrorMessage errorMessage);

    void onAuthFailed(String message, ErrorMessage errorMessage);
}
