package com.tencentcloudapi.common.b;

public class a_2 {

    private String b;
    private b a;
    private boolean c;

    public a_2(String signMethod, b profile) {
        // A null or empty sign method falls back to "TC3-HMAC-SHA256".
        this.b = (signMethod == null || signMethod.isEmpty()) ? "TC3-HMAC-SHA256" : signMethod;
        this.a = profile;
        // Nothing in this class ever sets c to anything but false.
        this.c = false;
    }

    public a_2() {
        this("TC3-HMAC-SHA256", new b());
    }

    public void a(b profile) {
        this.a = profile;
    }

    public String a() {
        return b;
    }

    public b b() {
        return a;
    }

    public boolean c() {
        return c;
    }
}
