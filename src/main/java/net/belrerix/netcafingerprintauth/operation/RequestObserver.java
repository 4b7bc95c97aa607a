/*
 * Hooks for watching a request: start, creation, then success or failure with its origin.
 */
package net.belrerix.netcafingerprintauth.operation;

public interface RequestObserver {
    void onStart();
    void onRequestCreated(ApiRequest req);
    void onSuccess(ResultCallback callback, String params, int from);
    void onFailure(ResultCallback callback, String params, int from);
}
