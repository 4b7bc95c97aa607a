/*
 * Adds two ways to empty an OkHttp CookieJar: clearSession and clear.
 */
package com.tortalix.lib.common.http.cookie.persistence;

import okhttp3.CookieJar;

/**
 * okhttp cookie清除规范
 */
public interface ClearableCookieJar  extends CookieJar {

    /**
     * 清除session cookie
     */
    void clearSession();

    void clear();
}
