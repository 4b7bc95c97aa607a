package standin.ward;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import standin.SeedDays;

/**
 * Stands in for the hospital's ward-round server: the REST paths "/api/data/*" that the ward round
 * (com.tortalix) calls. It answers from seed.json (wards with patients, records, orders, lab,
 * imaging and nursing data) and keeps what the app writes in memory. A seed entry is either the
 * answer itself or {"by": "param" or ["param", ...], "data": {value: answer}}, chosen by query or
 * form parameters (e.g. the patient's patid), or {"data": answer}; "filter": {param: field} keeps the list items whose
 * field starts with the parameter ("~field": contains it; items without the field stay) unless the
 * parameter has its "all" value; "from": path answers from another entry, "count" with the number
 * of its items. A list asked for with "index" and "size" is answered a page at a time ({@link #page}). A missing answer is code 10404. The records ("cemr/*") are kept as notes: saving
 * changes a note or adds one, deleting removes it, and the lists count them. Following a patient
 * ("patient/add-focus", "cancel-focus") marks it in the ward lists and the followed list. Files the
 * app uploads to "/attatchment/upload" (EMR mark-ups) are kept with their query, listed by
 * "emr/bookmark" (less those "emr/del-mark" dropped) and served by "/attatchment/download", which
 * draws a plain picture for an imaging report's image.
 * The app is pointed at it with GlobalCache.updateHost(context, HOST, port).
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
    /** The uploaded files by their id (1, 2, ...), and each one's query and date as a bookmark. */
    private static final List<byte[]> files = new ArrayList<>();
    private static JsonArray uploads = new JsonArray();
    /** The patients the doctor follows (seed: those marked "gzbz" in the ward lists). */
    private static final Set<String> focused = new HashSet<>();
    /** Notes added since the start. */
    private static int created;

    /** Starts the server once (fresh seed) and returns its port. */
    public static synchronized int start() {
        if (server == null) {
            try {
                data = readSeed();
                written.clear();
                files.clear();
                uploads = new JsonArray();
                created = 0;
                focused.clear();
                for (Map.Entry<String, JsonElement> ward : data.getAsJsonObject("cpatient/all-inpatient").getAsJsonObject("data").entrySet()) {
                    for (JsonElement patient : ward.getValue().getAsJsonArray()) {
                        if (patient.getAsJsonObject().get("gzbz").getAsBoolean()) {
                            focused.add(patient.getAsJsonObject().get("patid").getAsString());
                        }
                    }
                }
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/api/data/", WardServer::answer);
                server.createContext("/attatchment/", WardServer::attachment);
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

    /** The files the app uploaded, each with its query, id and date. */
    public static synchronized JsonArray uploads() {
        return uploads;
    }

    /** The uploaded file with this id. */
    public static synchronized byte[] file(int id) {
        return files.get(id - 1);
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
        JsonElement answer;
        synchronized (WardServer.class) {
            answer = path.startsWith("cpatient/") && !"cpatient/scan-code".equals(path) && !"cpatient/info".equals(path) ? patients(path, params)
                    : "emr/bookmark".equals(path) ? bookmarks(params)
                    : "speech/recognize".equals(path) ? speech(params)
                    : path.startsWith("cemr/") && !"cemr/doc-type".equals(path) ? record(path, params)
                    : "POST".equals(exchange.getRequestMethod()) && data.get(path) == null ? write(path, params) : read(path, params);
            if (answer != null && answer.isJsonArray() && params.containsKey("index") && params.containsKey("size")) {
                answer = page(answer.getAsJsonArray(), params);
            }
        }
        if (answer == null) {
            System.out.println("ward stand-in: no answer for " + path + " " + params);
        }
        reply(exchange, answer, path);
    }

    private static void reply(HttpExchange exchange, JsonElement answer, String path) throws IOException {
        JsonObject reply = new JsonObject();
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

    /** Upload (multipart, the file part kept) answers [id]; download answers the file by "xh". */
    private static void attachment(HttpExchange exchange) throws IOException {
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        if (exchange.getRequestURI().getPath().endsWith("/upload")) {
            String body = new String(readBytes(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
            int start = body.indexOf("\r\n\r\n", body.indexOf("filename=")) + 4;
            JsonArray id = new JsonArray();
            synchronized (WardServer.class) {
                files.add(body.substring(start, body.indexOf(boundary, start)).getBytes(StandardCharsets.ISO_8859_1));
                JsonObject upload = new JsonObject();
                for (Map.Entry<String, String> p : params.entrySet()) {
                    upload.addProperty(p.getKey(), p.getValue());
                }
                upload.addProperty("id", files.size());
                upload.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                uploads.add(upload);
                id.add(files.size());
            }
            reply(exchange, id, "");
            return;
        }
        byte[] file;
        synchronized (WardServer.class) {
            JsonElement images = "ris".equals(params.get("$name")) ? read("cris/report-image", params) : null;
            if (images != null) {
                file = images.getAsJsonArray().contains(new JsonPrimitive(params.get("id"))) ? picture(params.get("id")) : null;
            } else {
                int xh = params.containsKey("xh") ? Integer.parseInt(params.get("xh")) : 0;
                file = xh > 0 && xh <= files.size() ? files.get(xh - 1) : null;
            }
        }
        exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
        OutputStream os = exchange.getResponseBody();
        if (file != null) {
            os.write(file);
        }
        os.close();
    }

    /** The kept mark-ups of a record, as the app's EditEMR rows. */
    private static JsonElement bookmarks(Map<String, String> params) {
        JsonArray marks = new JsonArray();
        for (JsonElement e : uploads) {
            JsonObject upload = e.getAsJsonObject();
            if (upload.get("patid").getAsString().equals(params.get("patid")) && upload.get("emrid").getAsString().equals(params.get("emrid"))) {
                JsonObject mark = new JsonObject();
                mark.add("id", upload.get("id"));
                mark.add("emr_id", upload.get("emrid"));
                mark.add("patid", upload.get("patid"));
                mark.add("doctor", upload.get("ysdm"));
                mark.add("create_time", upload.get("create_time"));
                marks.add(mark);
            }
        }
        return marks;
    }

    private static JsonElement read(String path, Map<String, String> params) {
        JsonElement entry = data.get(path);
        if (entry == null || !entry.isJsonObject() || !(entry.getAsJsonObject().has("data") || entry.getAsJsonObject().has("from"))) {
            return entry;
        }
        JsonObject spec = entry.getAsJsonObject();
        if (spec.has("from")) {
            entry = read(spec.get("from").getAsString(), params);
        } else if (!spec.has("by")) {
            entry = spec.get("data");
        } else {
            JsonArray by = spec.get("by").isJsonArray() ? spec.getAsJsonArray("by") : new JsonArray();
            if (by.size() == 0) {
                by.add(spec.get("by"));
            }
            entry = spec.get("data");
            for (int i = 0; i < by.size() && entry != null && entry.isJsonObject(); i++) {
                entry = entry.getAsJsonObject().get(String.valueOf(params.get(by.get(i).getAsString())));
            }
        }
        if (entry != null && entry.isJsonArray() && spec.has("filter")) {
            entry = filter(entry.getAsJsonArray(), spec.getAsJsonObject("filter"), spec.getAsJsonObject("all"), params);
        }
        return entry != null && spec.has("count") ? new JsonPrimitive(entry.getAsJsonArray().size()) : entry;
    }

    /**
     * The page of a list that the app's DataListView asks for with "index" and "size": index 0 (a
     * refresh) and 1 are the first page, 2 the next (load-more after 0 asks for 2), and so on;
     * past the end an empty page, which ends the app's loading.
     */
    private static JsonArray page(JsonArray list, Map<String, String> params) {
        int size = Integer.parseInt(params.get("size"));
        int from = Math.max(Integer.parseInt(params.get("index")) - 1, 0) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < list.size() && i < from + size; i++) {
            page.add(list.get(i));
        }
        return page;
    }

    private static JsonArray filter(JsonArray items, JsonObject filter, JsonObject all, Map<String, String> params) {
        JsonArray kept = new JsonArray();
        for (JsonElement item : items) {
            boolean keep = true;
            for (Map.Entry<String, JsonElement> f : filter.entrySet()) {
                String value = params.get(f.getKey());
                String field = f.getValue().getAsString();
                JsonElement have = item.getAsJsonObject().get(field.replace("~", ""));
                if (value == null || value.isEmpty() || have == null || all != null && all.has(f.getKey()) && all.get(f.getKey()).getAsString().equals(value)) {
                    continue;
                }
                keep &= field.startsWith("~") ? have.getAsString().contains(value)
                        : have.getAsString().equals(value) || have.getAsString().startsWith(value + " ");
            }
            if (keep) {
                kept.add(item);
            }
        }
        return kept;
    }

    /** The records: containers with their number of notes, note lists, contents, and saving or deleting a note. */
    private static JsonElement record(String path, Map<String, String> params) {
        JsonArray notes = data.getAsJsonArray("cemr/notes");
        JsonObject note = null;
        for (JsonElement e : notes) {
            if (e.getAsJsonObject().get("patid").getAsString().equals(params.get("patid"))
                    && e.getAsJsonObject().get("id").getAsString().equals(params.containsKey("modelid") ? params.get("modelid") : params.get("id"))) {
                note = e.getAsJsonObject();
            }
        }
        JsonArray list = new JsonArray();
        switch (path.substring("cemr/".length())) {
            case "container":
                for (JsonElement c : data.getAsJsonArray("cemr/containers")) {
                    JsonObject container = c.getAsJsonObject().deepCopy();
                    params.put("container", container.get("id").getAsString());
                    container.addProperty("num", notes(notes, params).size());
                    list.add(container);
                }
                return list;
            case "page-list":
            case "date-model":
                for (JsonObject n : notes(notes, params)) {
                    JsonObject row = new JsonObject();
                    for (String field : new String[]{"id", "title", "titleable"}) {
                        row.add(field, n.get(field));
                    }
                    row.add("creator", n.get("writer"));
                    list.add(row);
                }
                return list;
            case "model-content":
                if (note == null) {
                    return null;
                }
                JsonObject content = new JsonObject();
                content.addProperty("html", "<h3>" + note.get("title").getAsString() + "</h3><p>" + note.get("content").getAsString()
                        + "</p><p>" + note.get("writer").getAsString() + " " + note.get("write_time").getAsString() + "</p>");
                return content;
            case "edit-model":
                return note;
            case "create-model":
                JsonObject model = new JsonObject();
                model.addProperty("content", "");
                model.addProperty("write_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                model.addProperty("writer", name("doctor/list", params.get("ysdm")));
                model.addProperty("writer_id", params.get("ysdm"));
                return model;
            case "save-model":
            case "send-model":
                write(path, params);
                if (note == null) {
                    note = new JsonObject();
                    note.addProperty("id", "N" + (++created));
                    note.addProperty("patid", params.get("patid"));
                    note.addProperty("container", params.get("container"));
                    note.addProperty("titleable", true);
                    notes.add(note);
                }
                String title = params.get("title");
                if (note.get("titleable").getAsBoolean() || !note.has("title")) {
                    note.addProperty("title", title == null || title.isEmpty() ? name("cemr/doc-type", params.get("type")) : title);
                }
                note.addProperty("type_code", params.get("type"));
                note.addProperty("type_name", name("cemr/doc-type", params.get("type")));
                note.addProperty("content", params.get("content"));
                note.addProperty("write_time", params.get("date"));
                note.addProperty("writer", name("doctor/list", params.get("cfysdm")));
                note.addProperty("writer_id", params.get("cfysdm"));
                return JsonNull.INSTANCE;
            case "del-model":
                write(path, params);
                return note != null && notes.remove(note) ? JsonNull.INSTANCE : null;
            default:
                return null;
        }
    }

    /** The patient's notes in the container (only the doctor's own for type 1), or of the date. */
    private static List<JsonObject> notes(JsonArray notes, Map<String, String> params) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : notes) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("patid").getAsString().equals(params.get("patid"))
                    && (!params.containsKey("container") || n.get("container").getAsString().equals(params.get("container")))
                    && (!"1".equals(params.get("type")) || n.get("writer_id").getAsString().equals(params.get("ysdm")))
                    && (!params.containsKey("date") || n.get("write_time").getAsString().startsWith(params.get("date")))) {
                found.add(n);
            }
        }
        return found;
    }

    /** The name of the item with this id or code in a seed list (doctors, record types). */
    private static String name(String list, String key) {
        for (JsonElement e : read(list, new HashMap<String, String>()).getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            if (key != null && (key.equals(String.valueOf(item.has("id") ? item.get("id").getAsString() : item.get("code").getAsString())))) {
                return item.get("name").getAsString();
            }
        }
        return "";
    }

    /** An imaging report's picture: one plain shape, PNG. */
    private static byte[] picture(String id) {
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.DARK_GRAY);
        g.fillRect(0, 0, 240, 240);
        g.setColor(Color.LIGHT_GRAY);
        g.fillOval(40, 40 + 10 * Integer.parseInt(id), 160, 160 - 20 * Integer.parseInt(id));
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    /**
     * A spoken command ("cmd") as the speech service parses it: the patients it names, by bed
     * ("3床") or by name, among the ward's patients (the ward of "args", "ksdm=..,bqdm=.."; every
     * ward without one), and the page it names (seed "speech/recognize" "pages": the first whose
     * word it says), else the patient's own page ("open", by bed or by name). Words that name no
     * patient find none. The record's page (VIEW_PATIENT_EMR) of one patient has that patient's
     * record of the kind it names as its target ({@link #emr}).
     */
    private static JsonElement speech(Map<String, String> params) {
        String words = params.containsKey("cmd") ? params.get("cmd") : "";
        java.util.regex.Matcher bed = java.util.regex.Pattern.compile("(\\d+)床").matcher(words);
        java.util.regex.Matcher ward = java.util.regex.Pattern.compile("bqdm=([^,]*)").matcher(String.valueOf(params.get("args")));
        String wardCode = ward.find() ? ward.group(1) : null;
        boolean byBed = bed.find();
        JsonArray found = new JsonArray();
        String named = words;
        for (Map.Entry<String, JsonElement> patients : data.getAsJsonObject("cpatient/all-inpatient").getAsJsonObject("data").entrySet()) {
            for (JsonElement e : wardCode == null || wardCode.equals(patients.getKey()) ? patients.getValue().getAsJsonArray() : new JsonArray()) {
                JsonObject patient = e.getAsJsonObject();
                if (byBed ? patient.get("bed").getAsString().equals(bed.group(1)) : words.contains(patient.get("name").getAsString())) {
                    found.add(patient);
                    named = byBed ? bed.group() : patient.get("name").getAsString();
                }
            }
        }
        JsonObject spec = data.getAsJsonObject("speech/recognize");
        JsonObject page = spec.getAsJsonObject("open").getAsJsonObject(byBed ? "bed" : "name");
        for (JsonElement e : spec.getAsJsonArray("pages")) {
            if (words.contains(e.getAsJsonObject().get("word").getAsString())) {
                page = e.getAsJsonObject();
                named += "的" + page.get("word").getAsString();
                break;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("command", named);
        answer.add("code", page.get("code"));
        answer.add("target", "VIEW_PATIENT_EMR".equals(page.get("code").getAsString()) && found.size() == 1
                ? emr(found.get(0).getAsJsonObject().get("patid").getAsString(), page.get("word").getAsString()) : page.get("target"));
        answer.add("data", found);
        return answer;
    }

    /**
     * The patient's record as the speech service names it: its notes of the kind (the record
     * container) whose title is the word, or all of them for the record itself ("病历").
     */
    private static JsonObject emr(String patid, String word) {
        String container = null;
        for (JsonElement c : data.getAsJsonArray("cemr/containers")) {
            if (c.getAsJsonObject().get("title").getAsString().equals(word)) {
                container = c.getAsJsonObject().get("id").getAsString();
            }
        }
        JsonArray models = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("cemr/notes")) {
            JsonObject note = e.getAsJsonObject();
            if (note.get("patid").getAsString().equals(patid) && (container == null || note.get("container").getAsString().equals(container))) {
                JsonObject model = new JsonObject();
                model.add("id", note.get("id"));
                model.add("name", note.get("title"));
                model.add("container_id", note.get("container"));
                models.add(model);
            }
        }
        JsonObject emr = new JsonObject();
        emr.addProperty("name", word);
        emr.add("models", models);
        return emr;
    }

    /** A ward's patient list with the doctor's followed patients marked; "dr-focused" lists only those. */
    private static JsonElement patients(String path, Map<String, String> params) {
        JsonElement list = read("cpatient/dr-focused".equals(path) ? "cpatient/all-inpatient" : path, params);
        if (list == null || !list.isJsonArray()) {
            return list;
        }
        JsonArray marked = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject patient = e.getAsJsonObject().deepCopy();
            patient.addProperty("gzbz", focused.contains(patient.get("patid").getAsString()));
            if (patient.get("gzbz").getAsBoolean() || !"cpatient/dr-focused".equals(path)) {
                marked.add(patient);
            }
        }
        return marked;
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
        if ("patient/add-focus".equals(path)) {
            focused.add(params.get("patid"));
        } else if ("patient/cancel-focus".equals(path)) {
            focused.remove(params.get("patid"));
        } else if ("emr/del-mark".equals(path)) {
            for (int i = uploads.size() - 1; i >= 0; i--) {
                JsonObject upload = uploads.get(i).getAsJsonObject();
                if (upload.get("id").getAsString().equals(params.get("id")) && upload.get("patid").getAsString().equals(params.get("patid"))) {
                    uploads.remove(i);
                }
            }
        }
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

    /** seed.json, its dates moved to today ({@link SeedDays}). */
    private static JsonObject readSeed() throws IOException {
        InputStream in = WardServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            String root = System.getProperty("root", System.getProperty("user.dir"));
            in = new FileInputStream(new File(root, "stubs/standin/ward/seed.json"));
        }
        try {
            return SeedDays.move(new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } finally {
            in.close();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    private WardServer() {
    }
}
