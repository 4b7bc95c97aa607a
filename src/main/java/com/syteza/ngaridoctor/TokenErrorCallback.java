/*
 * Error consumer for the token refresh: accept casts the error to Throwable and passes it to
 * ignoreError, whose body is empty, so the fetcher's token stays as it was.
 */
package com.syteza.ngaridoctor;

import io.reactivex.functions.Consumer;

class TokenErrorCallback implements Consumer {
    final TokenFetcher fetcher;
    TokenErrorCallback(TokenFetcher tokenFetcher) {
        this.fetcher =tokenFetcher;
    }

    @Override
    public void accept(Object throwable) throws Exception {
        ignoreError((Throwable) throwable);
    }

    public void ignoreError(Throwable throwable) throws Exception {

    }
}
