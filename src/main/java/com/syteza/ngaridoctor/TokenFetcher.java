/*
 * Token refresher for HttpClient. It reads the current token from LoginManager, sends it as
 * X-Access-Token, asks for a refresh on 403 or 409, and runs refreshAccessToken through call().
 */
package com.syteza.ngaridoctor;

import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.welveno.http.interceptor.TokenRefresher;

import java.util.HashMap;

import okhttp3.Response;

class TokenFetcher extends TokenRefresher {
	final AppBootstrap bootstrap;

	TokenFetcher(AppBootstrap that) {
		bootstrap = that;
	}

	/**
	 * Written only by TokenSuccessCallback when a refresh succeeds, and null until then.
	 */
	String token = null;

	@Override
	public String getToken() {

		return LoginManager.getInstance().getAccessToken2();
	}

	@Override
	public String getHeaderName() {
		return "X-Access-Token";
	}
	@Override
	public Object call() throws Exception {
		return fetchToken();
	}

	@Override
	public HashMap<String, String> getExtraHeaders() {
		return null;
	}

	/**
	 * Returns token as it stands when subscribe returns. If the refresh emits synchronously this
	 * is the new token; otherwise it is the previous value.
	 */
	public String fetchToken() throws Exception {
		LoginManager.getInstance().refreshAccessToken().subscribe(new TokenSuccessCallback(this), new TokenErrorCallback(this));
		return token;
	}

	@Override
	public boolean shouldRefresh(int statusCode, Response response) {
		// For example, 403 and 409 trigger a refresh, while 401 or 500 do not.
		return (statusCode == 403 || statusCode == 409);
	}
}
