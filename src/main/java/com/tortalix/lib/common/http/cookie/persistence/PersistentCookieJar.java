/*
 * Serves OkHttp's CookieJar calls from the cache and mirrors persistent cookies into storage. The
 * constructor fills the cache from storage. saveFromResponse writes to both. loadForRequest
 * removes expired cookies from both before returning the ones that match the URL. clearSession
 * rebuilds the cache from storage alone, which drops cookies whose persistent() is false.
 */
package com.tortalix.lib.common.http.cookie.persistence;

import android.support.annotation.NonNull;

import com.tortalix.lib.common.http.cookie.cache.CookieCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps all cookies in cookieCache and only those with persistent() true in cookiePersistent. The methods
 * are synchronized so the cache and storage change together.
 */
public class PersistentCookieJar implements ClearableCookieJar {

    private CookieCache  cookieCache;
    private  CookiePersistent cookiePersistent;

    public PersistentCookieJar(CookieCache  cookieCache,CookiePersistent cookiePersistent)
    {

        this.cookieCache=cookieCache;
        this.cookiePersistent=cookiePersistent;
        // Seeds the cache with stored cookies, so the first request already sends cookies saved
        // earlier.
        this.cookieCache.addAll(cookiePersistent.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> cookies) {

        // Every cookie goes to the cache, including those with persistent() false, which live only until
        // clearSession or clear.
        cookieCache.addAll(cookies);

        // 只持久化persistent cookie
        List<Cookie> persistentCookies = new ArrayList<>();

        for (Cookie cookie:cookies
             ) {

            if (cookie.persistent())
            {
                persistentCookies.add(cookie);
            }
        }

        // Called even when the list is empty; storage keys by cookie, so a renewed cookie
        // overwrites its stored entry.
        cookiePersistent.saveAll(persistentCookies);
    }

    @NonNull
    @Override
    public synchronized List<Cookie> loadForRequest(@NonNull HttpUrl httpUrl) {

        List<Cookie> cookiesToRemove = new ArrayList<>();
        List<Cookie> validCookies = new ArrayList<>();

        for (Iterator<Cookie> it = cookieCache.iterator(); it.hasNext();)
        {
            Cookie currentCookie = it.next();

           // 已过期
           if(currentCookie.expiresAt() < System.currentTimeMillis())
           {
               cookiesToRemove.add(currentCookie);
               // Removes from the cache through the iterator, which avoids a
               // ConcurrentModificationException from the backing set.
               it.remove();
           }
           else if (currentCookie.matches(httpUrl))
           {
               validCookies.add(currentCookie);
           }
        }

        // Storage is pruned once after the loop. Expired cookies that were never stored simply
        // have no entry to remove.
        cookiePersistent.removeAll(cookiesToRemove);

        return validCookies;
    }

    @Override
    public synchronized void clearSession() {

        cookieCache.clear();

        // Reloading from storage right after clearing keeps persistent cookies and loses only the
        // cache-only ones.
        cookieCache.addAll(cookiePersistent.loadAll());
    }

    @Override
    public synchronized void clear() {

        // Unlike clearSession, this empties storage too, so nothing comes back on reload.
        cookieCache.clear();
        cookiePersistent.clear();
    }
}
