// Stand-in for the Tencent cloud video-on-demand API (HTTPS, JSON with an "X-TC-Action" header),
// which can't be reached here: it keeps the recordings of the rooms' streams and answers
// SearchMedia by stream id over HTTPS on loopback, with a self-signed certificate made at start.
package standin.video;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;

/**
 * launch() sets {@link #ENDPOINT_PROPERTY} to "localhost:port" and writes the certificate to a
 * trust store file ({@link #trustStore}, password {@link #PASSWORD}) for the client to trust.
 * record(streamId) is the cloud recording a room's stream; SearchMedia answers the recordings of
 * the "StreamId" asked for (none yet: an empty set).
 */
public final class VodServer {
    public static final String ENDPOINT_PROPERTY = "ngr.vod.endpoint";
    public static final String PASSWORD = "standin";

    private final HttpsServer server;
    private final Map<String, String> recordings = new ConcurrentHashMap<>();
    public final String trustStore;

    private VodServer() throws Exception {
        KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
        keys.initialize(2048);
        KeyPair pair = keys.generateKeyPair();
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        X500Principal name = new X500Principal("CN=localhost");
        generator.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
        generator.setIssuerDN(name);
        generator.setSubjectDN(name);
        generator.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        generator.setPublicKey(pair.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        generator.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, "localhost")));
        X509Certificate cert = generator.generate(pair.getPrivate());

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("vod", pair.getPrivate(), PASSWORD.toCharArray(), new Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("vod", cert);
        File file = File.createTempFile("vod-trust", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            trusted.store(out, PASSWORD.toCharArray());
        }
        trustStore = file.getAbsolutePath();

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::answer);
        server.start();
    }

    private static VodServer current;

    /** The VOD stand-in launched last, or null. */
    public static VodServer current() {
        return current;
    }

    public static VodServer launch() throws Exception {
        VodServer vod = new VodServer();
        current = vod;
        System.setProperty(ENDPOINT_PROPERTY, "localhost:" + vod.server.getAddress().getPort());
        return vod;
    }

    /** The stream's recording is stored; returns its address. */
    public String record(String streamId) {
        String url = "https://" + System.getProperty(ENDPOINT_PROPERTY) + "/media/" + UUID.randomUUID() + ".mp4";
        recordings.put(streamId, url);
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws java.io.IOException {
        JsonObject request = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject response = new JsonObject();
        if ("SearchMedia".equals(exchange.getRequestHeaders().getFirst("X-TC-Action"))) {
            JsonArray set = new JsonArray();
            String url = request.has("StreamId") ? recordings.get(request.get("StreamId").getAsString()) : null;
            if (url != null) {
                JsonObject basic = new JsonObject();
                basic.addProperty("MediaUrl", url);
                JsonObject media = new JsonObject();
                media.add("BasicInfo", basic);
                set.add(media);
            }
            response.addProperty("TotalCount", set.size());
            response.add("MediaInfoSet", set);
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("Code", "InvalidAction");
            error.addProperty("Message", "not served: " + exchange.getRequestHeaders().getFirst("X-TC-Action"));
            response.add("Error", error);
        }
        response.addProperty("RequestId", UUID.randomUUID().toString());
        JsonObject reply = new JsonObject();
        reply.add("Response", response);
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }
}
