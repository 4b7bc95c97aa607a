/*
 * Stores cookies in a HashSet of CookieIdentity wrappers and hands them out again as plain Cookie
 * objects through an iterator. A newer cookie with the same identity replaces the stored one, so
 * the latest value and expiry win.
 */
package com.tortalix.lib.common.http.cookie.cache;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;

/**
 * okhttp集合缓存实现
 */
public class SetCookieCache implements CookieCache {

    /**
     * Keyed by CookieIdentity, so cookies equal in name(), domain(), path(), secure() and hostOnly() take one slot.
     */
    private Set<CookieIdentity> cookies = new HashSet<>();

    @Override
    public void addAll(Collection<Cookie> newCookies) {

        // Wrapping every cookie first means a null collection fails before the set is touched.
        List<CookieIdentity> cookieIdentities=new ArrayList<>(newCookies.size());

        for (Cookie cookie:newCookies
             ) {

            cookieIdentities.add(new CookieIdentity(cookie));

        }

        for (CookieIdentity cookieIdentity: cookieIdentities
             ) {

            // HashSet.add keeps an existing equal element, so without the remove the old value and
            // expiry would survive. Among duplicates in one call, the last one wins.
            cookies.remove(cookieIdentity);
            cookies.add(cookieIdentity);

        }
    }

    @Override
    public void clear() {

        cookies.clear();
    }

    @NonNull
    @Override
    public Iterator<Cookie> iterator() {
        return new CookieIterator();
    }


    /**
     * Walks the live set, so remove() deletes the cookie from the cache itself;
     * PersistentCookieJar relies on this to drop expired cookies while iterating.
     */
    final class CookieIterator implements Iterator<Cookie> {

        private Iterator<CookieIdentity> iterator = cookies.iterator();


        @Override
        public final boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public final void remove() {
            iterator.remove();
        }

        @Override
        public final Cookie next() {
            return iterator.next().cookie;
        }

    }

}
