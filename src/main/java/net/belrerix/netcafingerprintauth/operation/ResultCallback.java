/*
 * Receives request outcomes; ApiRequest.send reports only through onResult, passing status, token
 * and error.
 */
package net.belrerix.netcafingerprintauth.operation;

import net.belrerix.pki.cloudkey.utility.ErrorMessage;

public interface ResultCallback {

    void onSuccess(boolean status, String t);

    void onResult(boolean status, String data, ErrorMessage error);

    void onFailure(boolean status, String t);
}
