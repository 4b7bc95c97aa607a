package standin.ward;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the hospital's ward-round server: the REST paths "/api/data/*" that the ward round
 * (com.tortalix) calls. It answers from seed.json (a ward with patients, records, orders, lab,
 * imaging and nursing data) and keeps what the app writes in memory. A seed entry is either the
 * answer itself or {"by": "param", "data": {value: answer}}, chosen by a query or form parameter
 * (e.g. the patient's patid); a missing one is answered with code 10404. The app is pointed at it
 * with GlobalCache.updateHost(context, HOST, port).
 */
public final class WardServer {
    public static final String HOST = "http://localhost";

    /** A write path and the read path whose answer it replaces, chosen by the same parameter. */
    private static final String[][] WRITES = {
            {"doctor/save-personaltypeset", "doctor/get-personaltypeset", "ysdm"},
    };

    private static HttpServer server;
    private static JsonObject data;
    /** What the app posted, per path, newest last. */
    private static final Map<String, JsonArray> written = new HashMap<>();

    /** Starts the server once (fresh seed) and returns its port. */
    public static synchronized int start() {
        if (server == null) {
            try {
                data = readSeed();
                written.clear();
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/api/data/", WardServer::answer);
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The doctor's job number on the ward server, by the app server's doctor id (seed "jobNumbers"). */
    public static synchronized String jobNumber(String doctorId) {
        start();
        JsonElement number = data.getAsJsonObject("jobNumbers").get(doctorId);
        return number == null ? null : number.getAsString();
    }

    /** The forms the app posted to this path. */
    public static synchronized JsonArray written(String path) {
        JsonArray forms = written.get(path);
        return forms == null ? new JsonArray() : forms;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/data/".length());
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(readAll(exchange.getRequestBody())));
        JsonObject reply = new JsonObject();
        JsonElement answer;
        synchronized (WardServer.class) {
            answer = "POST".equals(exchange.getRequestMethod()) && data.get(path) == null ? write(path, params) : read(path, params);
        }
        reply.addProperty("success", answer != null);
        reply.addProperty("code", answer != null ? 200 : 10404);
        if (answer != null) {
            reply.add("data", answer);
        } else {
            reply.addProperty("message", "未找到数据: " + path);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static JsonElement read(String path, Map<String, String> params) {
        JsonElement entry = data.get(path);
        if (entry != null && entry.isJsonObject() && entry.getAsJsonObject().has("by")) {
            JsonObject byParam = entry.getAsJsonObject();
            entry = byParam.getAsJsonObject("data").get(String.valueOf(params.get(byParam.get("by").getAsString())));
        }
        return entry;
    }

    private static JsonElement write(String path, Map<String, String> params) {
        JsonObject form = new JsonObject();
        for (Map.Entry<String, String> p : params.entrySet()) {
            form.addProperty(p.getKey(), p.getValue());
        }
        JsonArray forms = written.get(path);
        if (forms == null) {
            written.put(path, forms = new JsonArray());
        }
        forms.add(form);
        for (String[] w : WRITES) {
            if (w[0].equals(path)) {
                JsonObject entry = data.getAsJsonObject(w[1]);
                entry.getAsJsonObject("data").add(params.get(w[2]), new JsonParser().parse(params.get("data")));
            }
        }
        return JsonNull.INSTANCE;
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (text != null && !text.startsWith("{") && !text.startsWith("--")) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static JsonObject readSeed() throws IOException {
        InputStream in = WardServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            String root = System.getProperty("root", System.getProperty("user.dir"));
            in = new FileInputStream(new File(root, "stubs/standin/ward/seed.json"));
        }
        try {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private WardServer() {
    }
}
