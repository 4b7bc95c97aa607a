package com.tortalix.lib.common.http.cookie.cache;

import okhttp3.Cookie;

/**
 * Wraps a Cookie so that equality uses only a(), f(), g(), i() and e(); other values don't affect
 * identity.
 */
final class CookieIdentity {

    Cookie cookie;

    CookieIdentity(Cookie cookie)
    {
        this.cookie=cookie;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (!(obj instanceof CookieIdentity))
            return false;

        CookieIdentity cookieIdentity = (CookieIdentity) obj;

        return cookieIdentity.cookie.a().equals(cookie.a())
                && cookieIdentity.cookie.f().equals(cookie.f())
                && cookieIdentity.cookie.g().equals(cookie.g())
                && cookieIdentity.cookie.i() == cookie.i()
                && cookieIdentity.cookie.e() == cookie.e();
    }

    /**
     * Uses the same five values as equals, so equal identities always share a hash code.
     */
    @Override
    public final int hashCode()
    {
        int result = 17;

        result = 31 * result + cookie.a().hashCode();
        result = 31 * result + cookie.f().hashCode();
        result = 31 * result + cookie.g().hashCode();
        result = 31 * result + (cookie.i() ? 0 : 1);
        result = 31 * result + (cookie.e() ? 0 : 1);

        return result;
    }
}
