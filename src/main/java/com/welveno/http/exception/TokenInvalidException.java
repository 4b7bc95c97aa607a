package com.welveno.http.exception;

import java.io.IOException;

/**
 * The server refused the access token and no new token could be fetched.
 */
public class TokenInvalidException extends IOException {
    public TokenInvalidException(String message) {
        super(message);
    }
}
