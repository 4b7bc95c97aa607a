package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.SeedDays;

/**
 * Stands in for the hospital's server: JSON-RPC over HTTP on loopback ("*.jsonRequest", with the
 * service id and method in the X-Service-ID / X-Service-Method headers or in the posted object)
 * and the REST "logon/*" paths. Answers come from the handlers that the classes listed in
 * {@link Services} register; they read the seed data (seed.json) and keep what the app writes
 * in memory. The files of the folder "files" beside the seed (an update package, a banner's
 * picture, the follow-up form page, the grid's web pages, a document's placeholder picture, doctor
 * 101's certificate pictures) are
 * served as they are under "files/" (the TPN calculator's page also beside the recipe pages), and
 * so are the files the app wrote (a drawn seal, an uploaded picture), kept in memory. start()
 * sets the system property {@link #URL_PROPERTY} to the base URL.
 */
public final class StandinServer {
    public static final String URL_PROPERTY = "ngr.server";

    /** Answers one call; RPC handlers return the answer's body, REST handlers the whole answer. */
    public interface Handler {
        Object handle(Call call) throws RpcException;
    }

    /**
     * One call: for RPC the arguments array; for REST the posted JSON (or null), and the posted
     * bytes with their content type for other bodies (e.g. uploads).
     */
    public static final class Call {
        public final String serviceId;
        public final String method;
        public final JsonElement args;
        public final String token;
        public final byte[] body;
        public final String contentType;
        /** The URL's query (REST paths such as "appnews/micro/infomationList?page=0&..."), or null. */
        public String query;

        Call(String serviceId, String method, JsonElement args, String token, byte[] body, String contentType) {
            this.serviceId = serviceId;
            this.method = method;
            this.args = args;
            this.token = token;
            this.body = body;
            this.contentType = contentType;
        }

        /** The logged-in doctor, or null. */
        public JsonObject doctor() {
            Integer doctorId = token == null ? null : sessions.get(token);
            return doctorId == null ? null : find("doctors", "doctorId", doctorId);
        }
    }

    /** An answer with a code other than 200; 401, 403 and 409 are also the HTTP status. */
    public static class RpcException extends Exception {
        public final int code;

        public RpcException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final String REST = "";
    private static final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> publicCalls = new ConcurrentHashMap<>();
    private static final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private static final Gson gson = new Gson();
    /** The files the app wrote (a drawn seal, an uploaded picture), served under "files/" as those of the folder are. */
    private static final Map<String, byte[]> keptFiles = new ConcurrentHashMap<>();
    private static JsonObject data;
    private static HttpServer server;
    private static String url;

    private StandinServer() {
    }

    /** A call that needs a logged-in doctor. */
    public static void register(String serviceId, String method, Handler handler) {
        handlers.put(serviceId + "." + method, handler);
    }

    /** A call that needs no login. */
    public static void registerPublic(String serviceId, String method, Handler handler) {
        register(serviceId, method, handler);
        publicCalls.put(serviceId + "." + method, true);
    }

    /** A REST path (e.g. "logon/login"), open without login. */
    public static void registerRest(String path, Handler handler) {
        registerPublic(REST, path, handler);
    }

    /** Opens a session for the doctor and returns its access token. */
    public static String openSession(int doctorId) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, doctorId);
        return token;
    }

    public static void closeSession(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }

    /** The data: the seed, and what the app has written since. */
    public static synchronized JsonObject data() {
        if (data == null) {
            data = readSeed();
        }
        return data;
    }

    /** The first object of a list in the data whose field has the value, or null. */
    public static JsonObject find(String list, String field, Object value) {
        for (JsonElement e : data().getAsJsonArray(list)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(String.valueOf(value))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Starts the server on a free loopback port (once) and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            data();
            for (String name : Services.CLASSES) {
                try {
                    Class.forName(name, true, StandinServer.class.getClassLoader());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    answer(exchange);
                }
            });
            HttpHandler files = new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serveFile(exchange);
                }
            };
            server.createContext("/files/", files);
            // the TPN calculator's page, which the app finds beside the recipe pages (recipeCheckUrl + "tpnindex.html")
            server.createContext("/" + RecipeServices.AUDIT_PAGE + "tpnindex.html", files);
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        System.setProperty(URL_PROPERTY, url);
        return url;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * seed.json, with the lists and objects of each area's seed-AREA.json beside it added in, and its
     * dates moved to today ({@link SeedDays}).
     */
    private static JsonObject readSeed() {
        File dir = dir();
        JsonObject seed = readJson(new File(dir, "seed.json"));
        File[] areas = dir.listFiles((d, name) -> name.startsWith("seed-") && name.endsWith(".json"));
        java.util.Arrays.sort(areas == null ? new File[0] : areas);
        for (File file : areas == null ? new File[0] : areas) {
            for (Map.Entry<String, JsonElement> e : readJson(file).entrySet()) {
                JsonElement have = seed.get(e.getKey());
                if (have != null && have.isJsonArray()) {
                    have.getAsJsonArray().addAll(e.getValue().getAsJsonArray());
                } else if (have != null && have.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet()) {
                        have.getAsJsonObject().add(f.getKey(), f.getValue());
                    }
                } else {
                    seed.add(e.getKey(), e.getValue());
                }
            }
        }
        return SeedDays.move(seed);
    }

    /** This stand-in's folder: the seed and the files it serves. */
    private static File dir() {
        return new File(System.getProperty("root", System.getProperty("user.dir")), "stubs/standin/server");
    }

    /** An address of the seed's, "{server}..." on this server, as the app fetches it. */
    static String onThisServer(String address) {
        return address.replace("{server}", System.getProperty(URL_PROPERTY, ""));
    }

    /** Keeps a file that the app wrote; it is served as "files/NAME". */
    static void keepFile(String name, byte[] bytes) {
        keptFiles.put(name, bytes);
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        File file = new File(new File(dir(), "files"), name);
        byte[] bytes = keptFiles.containsKey(name) ? keptFiles.get(name)
                : file.isFile() ? java.nio.file.Files.readAllBytes(file.toPath()) : null;
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject readJson(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(file + " not found", e);
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            reply = reply(exchange);
        } catch (RpcException e) {
            reply = new JsonObject();
            reply.addProperty("code", e.code);
            reply.addProperty("msg", e.getMessage());
        } catch (RuntimeException e) {
            reply = new JsonObject();
            reply.addProperty("code", 500);
            reply.addProperty("msg", String.valueOf(e));
        }
        int code = reply.get("code").getAsInt();
        int status = code == 401 || code == 403 || code == 409 ? code : 200;
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static JsonObject reply(HttpExchange exchange) throws IOException, RpcException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String token = exchange.getRequestHeaders().getFirst("X-Access-Token");
        byte[] body = readBody(exchange);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.UTF_8).trim();
        JsonElement posted = text.startsWith("{") || text.startsWith("[") ? new JsonParser().parse(text) : null;
        String serviceId = REST;
        String method = path;
        JsonElement args = posted;
        if (path.endsWith(".jsonRequest")) {
            serviceId = exchange.getRequestHeaders().getFirst("X-Service-ID");
            method = exchange.getRequestHeaders().getFirst("X-Service-Method");
            if (serviceId == null && posted != null && posted.isJsonObject()) {
                serviceId = posted.getAsJsonObject().get("serviceId").getAsString();
                method = posted.getAsJsonObject().get("method").getAsString();
                args = posted.getAsJsonObject().get("body");
            }
            if (args == null || !args.isJsonArray()) {
                args = new JsonArray();
            }
        }
        String key = serviceId + "." + method;
        Call call = new Call(serviceId, method, args, token, body, contentType);
        call.query = exchange.getRequestURI().getRawQuery();
        Handler handler = handlers.get(key);
        if (handler == null) {
            System.out.println("stand-in server: no answer for " + (serviceId.equals(REST) ? path : key));
            throw new RpcException(404, "no such service: " + key);
        }
        if (!publicCalls.containsKey(key) && call.doctor() == null) {
            throw token == null ? new RpcException(401, "not logged in") : new RpcException(403, "token invalid");
        }
        Object result = handler.handle(call);
        if (serviceId.equals(REST)) {
            return (JsonObject) gson.toJsonTree(result);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("msg", "");
        reply.add("body", gson.toJsonTree(result));
        return reply;
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
