package com.syteza.ngaridoctor.loginsdk;

/**
 * Told once the chat account has logged in, or why it could not.
 */
public interface LoginCallback {
    void onLoginSuccess();

    void onLoginFailed(int errorCode, String message);
}
