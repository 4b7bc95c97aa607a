/*
 * Keeps cookies in a private SharedPreferences file named CookiePersistence. Each cookie is one
 * string entry, keyed by scheme, domain, path and name, whose value is the hex text from
 * SerializableCookie.encode. loadAll decodes every entry and skips those that come back null.
 * saveAll and removeAll gather their changes in one editor and commit them with a single apply.
 */
package com.tortalix.lib.common.http.cookie.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * okhttp SharePrefer持久化实现
 */
public class SharedPrefsCookiePersistent  implements CookiePersistent{

    private final SharedPreferences preferences;

    public SharedPrefsCookiePersistent(Context context) {
        this(context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE));
    }


    private SharedPrefsCookiePersistent(SharedPreferences preferences) {
        this.preferences=preferences;
    }

    @Override
    public List<Cookie> loadAll() {

        // getAll is called twice, once to size the list and once to iterate.
        List<Cookie> cookies = new ArrayList<>(preferences.getAll().size());

        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // Casts every value to String, so a non-string entry in this preferences file would
            // throw ClassCastException.
            String serializedCookie = (String) entry.getValue();
            // A fresh SerializableCookie per entry, since decode returns the cookie read from a
            // new object.
            Cookie cookie = new SerializableCookie().decode(serializedCookie);

            if (cookie != null) {
                cookies.add(cookie);
            }
        }

        return cookies;
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {

        SharedPreferences.Editor editor=preferences.edit();

        for (Cookie cookie:cookies
             ) {

            // A cookie whose key already exists overwrites the stored entry.
            editor.putString(toKey(cookie),new SerializableCookie().encode(cookie));

        }

        // apply commits to memory at once and writes to disk in the background, so a call returns
        // before the file is written.
        editor.apply();
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {

        SharedPreferences.Editor editor=preferences.edit();

        for (Cookie cookie:cookies
                ) {

            editor.remove(toKey(cookie));
        }

        editor.apply();
    }

    private static String toKey(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie
                .path() + "|" + cookie.name();
    }

    @Override
    public void clear() {

        // Removes every entry in this preferences file, not only cookie keys.
        preferences.edit().clear().apply();

    }
}
