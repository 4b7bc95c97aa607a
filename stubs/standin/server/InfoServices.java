/*
 * Registers RPC, public and REST handlers in a static block over the shared StandinServer.data()
 * JSON, where list() adds an empty array for a missing name so writes land there. Likes and
 * collections are rows matched by doctor and article id through entry(), and a like also moves the
 * article's goodpoint. Updating or deleting a live and changing a course's assistants or shares
 * first pass ownLive, ownPatient or course, which throw 404 for a missing record, the first two
 * also for another doctor's. pageBase lazily starts one loopback HttpServer on a free port that
 * renders /live/ID from current lives, and withPages rewrites relative viewUrl values against it.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;
import standin.server.StandinServer.RpcException;

/**
 * Stand-in for the server's article, live-broadcast and live-course calls: the organ's article
 * types, the article list and detail (REST "appnews/micro/*"), likes, collections and shares, the
 * doctor's live broadcasts, courses, their assistants and sharing a course into a chat.
 */
final class InfoServices {

    static {
        // the addresses the app takes from the server; "{server}" is this server's base URL
        StandinServer.registerPublic("eh.appConfigService", "getUrls", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject urls = new JsonObject();
                for (Map.Entry<String, JsonElement> e : StandinServer.data().getAsJsonObject("appUrls").entrySet()) {
                    urls.addProperty(e.getKey(), StandinServer.onThisServer(e.getValue().getAsString()));
                }
                return urls;
            }
        });
        // (doctorId): the address of the teaching-video page, the seed's "teachUrl"
        StandinServer.register("eh.appConfigService", "getTeachUrl", new Handler() {
            @Override
            public Object handle(Call call) {
                return StandinServer.onThisServer(StandinServer.data().getAsJsonObject("appUrls").get("teachUrl").getAsString());
            }
        });
        StandinServer.registerRest("appnews/micro/getOrganConfigDoctor", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject config = new JsonObject();
                config.addProperty("onlyorgandoc", "0");
                JsonObject answer = ok();
                answer.add("config", config);
                answer.add("types", list("articleTypes"));
                return answer;
            }
        });
        StandinServer.registerRest("appnews/micro/infomationList", new Handler() {
            @Override
            public Object handle(Call call) {
                // the query: page (the offset, 10 a page), catid, and tag (a word of the title)
                Map<String, String> query = query(call);
                JsonArray articles = new JsonArray();
                for (JsonElement e : list("articles")) {
                    JsonObject article = e.getAsJsonObject();
                    String catid = query.get("catid");
                    String tag = query.get("tag");
                    if ((catid == null || catid.equals(article.get("catid").getAsString()))
                            && (tag == null || article.get("title").getAsString().contains(tag))) {
                        articles.add(article);
                    }
                }
                JsonObject profession = new JsonObject();
                profession.addProperty("professionText", "Cardiology");
                profession.addProperty("items", articles.size());
                JsonArray professions = new JsonArray();
                professions.add(profession);
                JsonObject page = new JsonObject();
                int offset = query.containsKey("page") && query.get("page").matches("\\d+") ? Integer.parseInt(query.get("page")) : 0;
                page.add("body", page(articles, offset, 10).get("courseList"));
                page.add("profession", professions);
                JsonObject answer = ok();
                answer.add("body", page);
                return answer;
            }
        });
        StandinServer.registerRest("appnews/micro/infomationDetail", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                Matcher aid = Pattern.compile("aid=(\\d+)").matcher(String.valueOf(call.query));
                JsonObject article = aid.find() ? StandinServer.find("articles", "id", aid.group(1)) : null;
                if (article == null) {
                    throw new RpcException(404, "文章不存在");
                }
                JsonObject shareurl = new JsonObject();
                shareurl.addProperty("share_weixin", "article/" + article.get("id").getAsString());
                // the article with whether the asking doctor (doctorID) likes it
                article = article.deepCopy();
                String doctorId = query(call).get("doctorID");
                article.addProperty("beenliked", doctorId != null && doctorId.matches("\\d+")
                        && entry("articleLikes", Integer.parseInt(doctorId), article.get("id").getAsInt()) != null);
                JsonObject detail = new JsonObject();
                detail.add("body", article);
                detail.add("shareurl", shareurl);
                JsonObject answer = ok();
                answer.add("body", detail);
                return answer;
            }
        });
        // (query: aid, doctorid, betype add|remove): the doctor's like of the article, kept in
        // "articleLikes" and counted in the article's goodpoint; the body is the new count
        StandinServer.registerRest("appnews/micro/beenliked", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                Map<String, String> query = query(call);
                String aid = query.get("aid");
                String doctorId = query.get("doctorid");
                String betype = query.get("betype");
                JsonObject article = aid != null && aid.matches("\\d+") ? StandinServer.find("articles", "id", aid) : null;
                if (article == null) {
                    throw new RpcException(404, "文章不存在");
                }
                if (doctorId == null || !doctorId.matches("\\d+") || StandinServer.find("doctors", "doctorId", doctorId) == null) {
                    throw new RpcException(404, "医生不存在");
                }
                int articleId = article.get("id").getAsInt();
                JsonObject like = entry("articleLikes", Integer.parseInt(doctorId), articleId);
                if ("add".equals(betype)) {
                    if (like == null) {
                        like = new JsonObject();
                        like.addProperty("doctorId", Integer.parseInt(doctorId));
                        like.addProperty("articleId", articleId);
                        list("articleLikes").add(like);
                        article.addProperty("goodpoint", article.get("goodpoint").getAsLong() + 1);
                    }
                } else if ("remove".equals(betype)) {
                    if (like != null) {
                        list("articleLikes").remove(like);
                        article.addProperty("goodpoint", article.get("goodpoint").getAsLong() - 1);
                    }
                } else {
                    throw new RpcException(501, "betype 应为 add 或 remove");
                }
                JsonObject answer = ok();
                answer.add("body", article.get("goodpoint"));
                return answer;
            }
        });
        StandinServer.register("micro.infomationService", "isOrNotCollect", new Handler() {
            @Override
            public Object handle(Call call) {
                return entry("articleCollections", arg(call, 0).getAsInt(), arg(call, 1).getAsInt()) != null;
            }
        });
        StandinServer.register("micro.infomationService", "saveInfoCollection", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject info = arg(call, 0).getAsJsonObject();
                int doctorId = info.get("doctorId").getAsInt();
                int articleId = info.get("informationId").getAsInt();
                if (StandinServer.find("articles", "id", articleId) == null) {
                    throw new RpcException(404, "文章不存在");
                }
                if (entry("articleCollections", doctorId, articleId) == null) {
                    JsonObject saved = new JsonObject();
                    saved.addProperty("doctorId", doctorId);
                    saved.addProperty("articleId", articleId);
                    saved.addProperty("collectTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                    list("articleCollections").add(saved);
                }
                return true;
            }
        });
        StandinServer.register("micro.infomationService", "deleteInformation", new Handler() {
            @Override
            public Object handle(Call call) {
                return list("articleCollections").remove(entry("articleCollections", arg(call, 0).getAsInt(), arg(call, 1).getAsInt()));
            }
        });
        StandinServer.register("micro.infomationService", "getArticleBydoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                int doctorId = arg(call, 0).getAsInt();
                JsonArray articles = new JsonArray();
                for (JsonElement e : list("articleCollections")) {
                    if (e.getAsJsonObject().get("doctorId").getAsInt() == doctorId) {
                        // the article with the time the doctor collected it
                        JsonObject article = StandinServer.find("articles", "id", e.getAsJsonObject().get("articleId").getAsInt()).deepCopy();
                        article.add("collectTime", e.getAsJsonObject().get("collectTime"));
                        articles.add(article);
                    }
                }
                return articles;
            }
        });
        StandinServer.register("eh.informationService", "shareInformationAll", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject share = new JsonObject();
                share.add("doctorId", arg(call, 0));
                share.add("msg", arg(call, 1));
                share.add("info", arg(call, 2));
                share.add("patients", arg(call, 3));
                list("articleShares").add(share);
                PatientServices.keepSharedArticle(call.args.getAsJsonArray());
                return true;
            }
        });
        StandinServer.register("basic.doctorService", "getByUID", new Handler() {
            @Override
            public Object handle(Call call) {
                return StandinServer.find("doctors", "doctorId", arg(call, 0).getAsString());
            }
        });

        StandinServer.register("mc.liveInfoService", "myLiveList", new Handler() {
            @Override
            public Object handle(Call call) {
                // the doctor's lives, the soonest first
                java.util.List<JsonElement> lives = new java.util.ArrayList<>();
                for (JsonElement e : select("lives", "doctorId", call.doctor().get("doctorId").getAsString())) {
                    lives.add(e);
                }
                lives.sort(java.util.Comparator.comparingLong(e -> e.getAsJsonObject().get("startTime").getAsLong()));
                JsonArray sorted = new JsonArray();
                for (JsonElement e : lives) {
                    sorted.add(e);
                }
                return withPages(sorted);
            }
        });
        StandinServer.register("mc.liveInfoService", "findLiveInfos", new Handler() {
            @Override
            public Object handle(Call call) {
                return withPages(list("lives"));
            }
        });
        StandinServer.register("mc.liveInfoService", "createLive", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject live = copyLive(arg(call, 0).getAsJsonObject(), new JsonObject());
                int id = 801 + list("lives").size();
                while (StandinServer.find("lives", "id", id) != null) {
                    id++;
                }
                live.addProperty("id", id);
                live.addProperty("liveId", "L" + id);
                live.add("doctorId", call.doctor().get("doctorId"));
                live.add("doctorName", call.doctor().get("name"));
                live.addProperty("status", 0);
                live.addProperty("liveStatus", 0);
                live.addProperty("liveStatusText", "未开始");
                live.addProperty("viewUrl", pageBase() + "live/" + id);
                list("lives").add(live);
                return live;
            }
        });
        StandinServer.register("mc.liveInfoService", "updateLive", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject posted = arg(call, 0).getAsJsonObject();
                copyLive(posted, ownLive(call, posted.get("id").getAsInt()));
                return true;
            }
        });
        StandinServer.register("mc.liveInfoService", "deleteLive", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                return list("lives").remove(ownLive(call, arg(call, 0).getAsInt()));
            }
        });
        StandinServer.register("mc.liveInfoService", "getLiveUrl", new Handler() {
            @Override
            public Object handle(Call call) {
                String url = arg(call, 0).getAsString();
                return url.startsWith("http") ? url : pageBase() + url;
            }
        });

        StandinServer.registerPublic("live.unLoginCourseService", "getHotCourseTab", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray tabs = new JsonArray();
                tabs.add("全部");
                for (JsonElement course : list("courses")) {
                    for (JsonElement tab : course.getAsJsonObject().getAsJsonArray("liveCourseTabsList")) {
                        if (!tabs.contains(tab)) {
                            tabs.add(tab);
                        }
                    }
                }
                return tabs;
            }
        });
        StandinServer.register("live.doctorLiveCourseService", "searchAllCourseList", new Handler() {
            @Override
            public Object handle(Call call) {
                String tab = arg(call, 0).getAsString();
                JsonArray courses = new JsonArray();
                for (JsonElement e : list("courses")) {
                    JsonObject course = e.getAsJsonObject();
                    if (course.get("liveType").getAsInt() == 1
                            && ("全部".equals(tab) || course.getAsJsonArray("liveCourseTabsList").contains(new JsonPrimitive(tab)))) {
                        courses.add(course);
                    }
                }
                return page(courses, arg(call, 1).getAsInt(), arg(call, 2).getAsInt());
            }
        });
        StandinServer.register("live.doctorLiveCourseService", "findOffLineCourseDraftListByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray courses = new JsonArray();
                for (JsonElement e : select("courses", "speakerId", arg(call, 0).getAsString())) {
                    if (e.getAsJsonObject().get("liveType").getAsInt() == 2) {
                        courses.add(e);
                    }
                }
                return page(courses, arg(call, 1).getAsInt(), arg(call, 2).getAsInt());
            }
        });
        StandinServer.register("pm.followChatService", "queryPatientWithChat", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray shares = new JsonArray();
                for (JsonElement e : list("patients")) {
                    JsonObject patient = e.getAsJsonObject();
                    if (!PatientServices.follows(patient, arg(call, 0).getAsString())) {
                        continue;
                    }
                    JsonObject share = new JsonObject();
                    share.add("mpiId", patient.get("mpiId"));
                    share.add("patientName", patient.get("patientName"));
                    share.add("patientSex", patient.get("patientSex"));
                    share.addProperty("patientAge", Calendar.getInstance().get(Calendar.YEAR)
                            - Integer.parseInt(patient.get("birthday").getAsString().substring(0, 4)));
                    share.add("patientPhoto", patient.get("photo"));
                    shares.add(share);
                }
                return shares;
            }
        });
        StandinServer.register("pm.followChatService", "shareLiveCourseToChat", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject share = arg(call, 0).getAsJsonObject();
                ownPatient(call, share.get("mpiId").getAsString());
                course(share.get("courseId").getAsInt());
                list("courseShares").add(share);
                return true;
            }
        });
        StandinServer.register("live.courseMemberService", "findCourseAssistantListById", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray patients = new JsonArray();
                for (JsonElement mpiId : course(arg(call, 1).getAsInt()).getAsJsonArray("assistants")) {
                    patients.add(StandinServer.find("patients", "mpiId", mpiId.getAsString()));
                }
                return patients;
            }
        });
        StandinServer.register("live.courseMemberService", "addCourseAssistant", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                String mpiId = ownPatient(call, arg(call, 2).getAsString()).get("mpiId").getAsString();
                JsonArray assistants = course(arg(call, 1).getAsInt()).getAsJsonArray("assistants");
                if (!assistants.contains(new JsonPrimitive(mpiId))) {
                    assistants.add(mpiId);
                }
                return true;
            }
        });
    }

    private InfoServices() {
    }

    private static HttpServer pages;

    /**
     * The base address of the lives' watch pages ("live/ID"), served on loopback from the kept
     * lives: the title, the doctor, the state and the introduction.
     */
    private static synchronized String pageBase() {
        if (pages == null) {
            try {
                pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            pages.createContext("/live/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    JsonObject live = StandinServer.find("lives", "id", exchange.getRequestURI().getPath().substring("/live/".length()));
                    String page = live == null ? "<html><body><p>直播不存在</p></body></html>"
                            : "<html><head><meta charset=\"utf-8\"><title>" + text(live, "title") + "</title></head><body><h1>" + text(live, "title")
                            + "</h1><p>" + text(live, "doctorName") + " " + text(live, "liveStatusText") + "</p><p>" + text(live, "detail") + "</p></body></html>";
                    byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                    exchange.sendResponseHeaders(live == null ? 404 : 200, bytes.length);
                    exchange.getResponseBody().write(bytes);
                    exchange.close();
                }
            });
            pages.start();
        }
        return "http://127.0.0.1:" + pages.getAddress().getPort() + "/";
    }

    private static String text(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString().replace("&", "&amp;").replace("<", "&lt;") : "";
    }

    /** The lives, each kept with the absolute address of its watch page. */
    private static JsonArray withPages(JsonArray lives) {
        for (JsonElement e : lives) {
            JsonObject live = e.getAsJsonObject();
            if (live.has("viewUrl") && !live.get("viewUrl").getAsString().startsWith("http")) {
                live.addProperty("viewUrl", pageBase() + live.get("viewUrl").getAsString());
            }
        }
        return lives;
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("msg", "");
        return answer;
    }

    private static JsonElement arg(Call call, int index) {
        return call.args.getAsJsonArray().get(index);
    }

    /** A list of the data, made empty on first use when the seed has none. */
    private static JsonArray list(String name) {
        JsonObject data = StandinServer.data();
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    private static JsonArray select(String name, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement e : list(name)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && v.getAsString().equals(value)) {
                found.add(e);
            }
        }
        return found;
    }

    /** {courseList: the items from index, at most limit} (also one page of articles). */
    private static JsonObject page(JsonArray items, int index, int limit) {
        JsonArray courses = new JsonArray();
        for (int i = index; i < items.size() && i < index + limit; i++) {
            courses.add(items.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("courseList", courses);
        return page;
    }

    /** The URL's query as names and decoded values. */
    private static Map<String, String> query(Call call) {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(call.query).split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return query;
    }

    /** The doctor's entry for the article in the kept list ("articleLikes", "articleCollections"). */
    private static JsonObject entry(String kept, int doctorId, int articleId) {
        for (JsonElement e : list(kept)) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("doctorId").getAsInt() == doctorId && c.get("articleId").getAsInt() == articleId) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject course(int courseId) throws RpcException {
        JsonObject course = StandinServer.find("courses", "courseId", courseId);
        if (course == null) {
            throw new RpcException(404, "课程不存在");
        }
        return course;
    }

    private static JsonObject ownPatient(Call call, String mpiId) throws RpcException {
        JsonObject patient = StandinServer.find("patients", "mpiId", mpiId);
        if (patient == null || !PatientServices.follows(patient, call.doctor().get("doctorId").getAsString())) {
            throw new RpcException(404, "患者不存在");
        }
        return patient;
    }

    private static JsonObject ownLive(Call call, int id) throws RpcException {
        JsonObject live = StandinServer.find("lives", "id", id);
        if (live == null || !live.get("doctorId").equals(call.doctor().get("doctorId"))) {
            throw new RpcException(404, "直播不存在");
        }
        return live;
    }

    /**
     * Copies the posted fields; the times ("yyyy-MM-dd HH:mm:ss") are kept as milliseconds, and the
     * range (seeScope 1 public, 2 the doctor's patients) named in seeScopeText as the app names it.
     */
    private static JsonObject copyLive(JsonObject posted, JsonObject live) throws RpcException {
        for (Map.Entry<String, JsonElement> e : posted.entrySet()) {
            if (e.getValue().isJsonNull() || e.getKey().equals("id")) {
                continue;
            }
            if (e.getKey().endsWith("Time") && !e.getValue().getAsJsonPrimitive().isNumber()) {
                try {
                    live.addProperty(e.getKey(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(e.getValue().getAsString()).getTime());
                } catch (ParseException ex) {
                    throw new RpcException(501, "时间格式错误");
                }
            } else {
                live.add(e.getKey(), e.getValue());
            }
        }
        if (posted.has("seeScope") && !posted.get("seeScope").isJsonNull()) {
            live.addProperty("seeScopeText", posted.get("seeScope").getAsInt() == 2 ? "仅我的患者" : "公开");
        }
        return live;
    }
}
