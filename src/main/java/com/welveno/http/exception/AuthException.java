package com.welveno.http.exception;

import java.io.IOException;

/**
 * The user could not be authenticated (no credentials, or the server refused them).
 */
public class AuthException extends IOException {
    public AuthException(String message) {
        super(message);
    }
}
