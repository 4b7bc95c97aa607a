/*
 * Builds an OkHttp client with ten-second connect, write and read timeouts and with TLS settings
 * chosen by platform level, then posts JSON through it. Each factory instance builds its own
 * client in an instance initializer, while the static configureClient can set up any builder.
 */
package net.belrerix.netcafingerprintauth.network;

import android.os.Build;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

public class HttpClientFactory {
    OkHttpClient httpClient;
    {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS);

        builder = configureClient(builder);
        httpClient = builder.build();
    }

    /**
     * On API 16 to 21 it installs a socket factory that enables TLS 1.2 on each socket and lists a
     * TLS 1.2-only spec first. On other levels it uses compatible TLS specs with a TLSv1.2
     * context. Both branches keep CLEARTEXT, so http URLs still work.
     */
    public static OkHttpClient.Builder configureClient(OkHttpClient.Builder builder) {
        try {
            X509TrustManager trustManager = systemTrustManager();
            // Force TLS 1.2 on API 16-21
            if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

                TlsSocketFactory tlsFactory = new TlsSocketFactory(sslContext.getSocketFactory());
                builder.sslSocketFactory(tlsFactory, trustManager);

                // MODERN_TLS is narrowed to TLS 1.2 alone and listed ahead of COMPATIBLE_TLS and
                // CLEARTEXT.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(new TlsVersion[]{TlsVersion.TLS_1_2})
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);
                builder.connectionSpecs(specs);
            } else {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                builder.connectionSpecs(Arrays.asList(ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT));
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            }
        } catch (Exception e) {}

        return builder;
    }

    private static X509TrustManager systemTrustManager() throws Exception {
        // Initialising with a null KeyStore gives the platform's default trust anchors; the first
        // trust manager is taken as the X509 one.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        return (X509TrustManager) factory.getTrustManagers()[0];
    }

    /**
     * Runs the call synchronously on the calling thread and returns the response unread, and the
     * caller must close it. Network errors and timeouts surface as IOException, while an HTTP
     * error status is returned, not thrown.
     */
    public Response postJson(String url, String json) throws IOException {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, json))
                .build();
        return httpClient.newCall(request).execute();
    }
}
