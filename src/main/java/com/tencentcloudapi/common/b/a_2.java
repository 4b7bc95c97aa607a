/*
 * Holds a signing-method name, falling back to "TC3-HMAC-SHA256" when given null or empty,
 * together with an HttpProfile that can be replaced later and a flag that starts false and is only
 * read here.
 */
package com.tencentcloudapi.common.b;

import com.tencentcloudapi.common.profile.HttpProfile;

public class a_2 {

    private String b;
    private HttpProfile a;
    private boolean c;

    public a_2(String signMethod, HttpProfile profile) {
        // An empty string is treated like null, so "" also selects the default method.
        this.b = (signMethod == null || signMethod.isEmpty()) ? "TC3-HMAC-SHA256" : signMethod;
        this.a = profile;
        this.c = false;
    }

    public a_2() {
        this("TC3-HMAC-SHA256", new HttpProfile());
    }

    public void a(HttpProfile profile) {
        this.a = profile;
    }

    public String a() {
        return b;
    }

    public HttpProfile b() {
        return a;
    }

    public boolean c() {
        return c;
    }
}
