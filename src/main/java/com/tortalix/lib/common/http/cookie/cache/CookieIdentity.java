/*
 * Gives SetCookieCache its set key: equals and hashCode read the same five fields, so a cookie
 * whose value or expiry changed maps to the same slot.
 */
package com.tortalix.lib.common.http.cookie.cache;

import okhttp3.Cookie;

/**
 * Wraps a Cookie so that equality uses only name(), domain(), path(), secure() and hostOnly(); other values don't affect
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
        // A null or differently typed argument is never equal.
        if (!(obj instanceof CookieIdentity))
            return false;

        CookieIdentity cookieIdentity = (CookieIdentity) obj;

        return cookieIdentity.cookie.name().equals(cookie.name())
                && cookieIdentity.cookie.domain().equals(cookie.domain())
                && cookieIdentity.cookie.path().equals(cookie.path())
                && cookieIdentity.cookie.secure() == cookie.secure()
                && cookieIdentity.cookie.hostOnly() == cookie.hostOnly();
    }

    @Override
    public final int hashCode()
    {
        // The booleans add 0 for true and 1 for false. Equal identities always hash alike because
        // the same fields feed equals.
        int result = 17;

        result = 31 * result + cookie.name().hashCode();
        result = 31 * result + cookie.domain().hashCode();
        result = 31 * result + cookie.path().hashCode();
        result = 31 * result + (cookie.secure() ? 0 : 1);
        result = 31 * result + (cookie.hostOnly() ? 0 : 1);

        return result;
    }
}
