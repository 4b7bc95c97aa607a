package com.welveno.http;

/**
 * The login SDK's view of the app's {@link HttpClient}.
 */
public class RetrofitClient {
    private static final RetrofitClient instance = new RetrofitClient();

    public static RetrofitClient getInstance() {
        return instance;
    }

    public <T> T create(Class<T> service) {
        return HttpClient.getInstance().create(service);
    }

    public void setHeader(String name, String value) {
        HttpClient.getInstance().addHeader(name, value);
    }
}
