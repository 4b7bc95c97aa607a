/*
 * Success consumer for the token refresh: it casts the emitted value to String and stores it in
 * the fetcher's token field, which fetchToken returns.
 */
package com.syteza.ngaridoctor;

import io.reactivex.functions.Consumer;

class TokenSuccessCallback implements Consumer {
    final TokenFetcher fetcher ;
    TokenSuccessCallback(TokenFetcher tokenFetcher) {
        fetcher = tokenFetcher;
    }

    @Override
    public void accept(Object accessToken) throws Exception {
        setToken((String)accessToken);
    }
    public void setToken(String accessToken){
        fetcher.token = accessToken;
    }
}
