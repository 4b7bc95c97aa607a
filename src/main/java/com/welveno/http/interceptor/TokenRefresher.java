package com.welveno.http.interceptor;

import java.util.HashMap;
import java.util.concurrent.Callable;

import okhttp3.Response;

/**
 * Supplies the access-token header of every request; {@link #call()} fetches a new token when
 * {@link #shouldRefresh} says the server refused the old one.
 */
public abstract class TokenRefresher implements Callable<Object> {

    public abstract String getToken();

    public abstract String getHeaderName();

    public abstract HashMap<String, String> getExtraHeaders();

    public abstract boolean shouldRefresh(int statusCode, Response response);
}
