/*
 * Declares an in-memory cookie store that can be iterated, filled in bulk and emptied.
 */
package com.tortalix.lib.common.http.cookie.cache;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * okhttp缓存规范
 */
public interface CookieCache extends Iterable<Cookie> {

    void addAll(Collection<Cookie> cookies);

    void clear();
}
