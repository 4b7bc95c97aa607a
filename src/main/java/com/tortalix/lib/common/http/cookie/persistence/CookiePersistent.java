/*
 * Declares durable cookie storage that PersistentCookieJar loads from, writes to, prunes and
 * empties.
 */
package com.tortalix.lib.common.http.cookie.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

public interface CookiePersistent {

    List<Cookie> loadAll();

    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);

    void clear();
}
