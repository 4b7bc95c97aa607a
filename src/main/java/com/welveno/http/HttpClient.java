package com.welveno.http;

import com.welveno.http.exception.TokenInvalidException;
import com.welveno.http.interceptor.HttpLoggingInterceptor;
import com.welveno.http.interceptor.TokenRefresher;
import com.welveno.http.util.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Converter;
import retrofit2.JsonRpcBodyConverter;
import retrofit2.JsonRpcServices;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The app's HTTP client: one Retrofit over one OkHttpClient that adds the common headers and the
 * access token to each request, and fetches a new token once when the server refuses it.
 */
public class HttpClient {
    private static HttpClient instance;

    private final Retrofit retrofit;
    private final JsonRpcBodyConverter bodyConverter;
    private final Map<String, String> headers = new ConcurrentHashMap<>();
    private final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            System.out.println("http =====  :  " + message);
        }
    });
    private TokenRefresher tokenRefresher;

    private HttpClient(Builder builder) {
        if (builder.debugMode) {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return send(chain);
                    }
                })
                .addInterceptor(logging);
        if (builder.cacheDir != null) {
            client.cache(new Cache(builder.cacheDir, 10 * 1024 * 1024));
        }
        retrofit = new Retrofit.Builder()
                .baseUrl(builder.baseUrl)
                .client(client.build())
                .addConverterFactory(builder.converterFactory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        bodyConverter = builder.bodyConverter;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static void init(HttpClient client) {
        instance = client;
    }

    public static HttpClient getInstance() {
        return instance;
    }

    public HttpClient tokenRefresher(TokenRefresher tokenRefresher) {
        this.tokenRefresher = tokenRefresher;
        return this;
    }

    /** A header sent with every request; a null value removes it. */
    public void addHeader(String name, String value) {
        if (value == null) {
            headers.remove(name);
        } else {
            headers.put(name, value);
        }
    }

    public void enableLog() {
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
    }

    public <T> T create(Class<T> service) {
        return JsonRpcServices.create(retrofit, bodyConverter, service);
    }

    private Response send(Interceptor.Chain chain) throws IOException {
        TokenRefresher refresher = tokenRefresher;
        Response response = chain.proceed(withHeaders(chain.request(), refresher));
        if (refresher == null || !refresher.shouldRefresh(response.code(), response)) {
            return response;
        }
        response.close();
        Object token;
        try {
            token = refresher.call();
        } catch (Exception e) {
            token = null;
        }
        if (token == null || TextUtils.isEmpty(token.toString())) {
            throw new TokenInvalidException("token invalid");
        }
        headers.put(refresher.getHeaderName(), token.toString());
        return chain.proceed(withHeaders(chain.request(), refresher));
    }

    private Request withHeaders(Request request, TokenRefresher refresher) {
        Request.Builder builder = request.newBuilder();
        Map<String, String> all = new HashMap<>(headers);
        if (refresher != null) {
            if (refresher.getExtraHeaders() != null) {
                all.putAll(refresher.getExtraHeaders());
            }
            String token = refresher.getToken();
            if (!TextUtils.isEmpty(token)) {
                all.put(refresher.getHeaderName(), token);
            }
        }
        for (Map.Entry<String, String> header : all.entrySet()) {
            if (header.getValue() != null && request.header(header.getKey()) == null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return builder.build();
    }

    public static class Builder {
        private String baseUrl;
        private File cacheDir;
        private boolean debugMode;
        private Converter.Factory converterFactory;
        private JsonRpcBodyConverter bodyConverter;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder cacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder debugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder converterFactory(Converter.Factory converterFactory) {
            this.converterFactory = converterFactory;
            return this;
        }

        public Builder bodyConverter(JsonRpcBodyConverter bodyConverter) {
            this.bodyConverter = bodyConverter;
            return this;
        }

        public HttpClient build() {
            return new HttpClient(this);
        }
    }
}
