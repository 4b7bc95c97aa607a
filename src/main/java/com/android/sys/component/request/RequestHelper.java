/*
 * Sends each BaseRequest as a JSON POST through one shared OkHttp client and hands the reply to
 * callbacks on the main thread. The public request methods do two things: they pick a BodyHandler,
 * which gives either a typed object or raw text, and they decide whether to cache. post then
 * builds the argument array with toArgs, sets the service and token headers and enqueues the call.
 * Replies from the network and replies replayed from the preferences cache both go through
 * deliver. deliver checks the reply code, stores the raw text when caching is on and calls the
 * handler. A network error with nothing cached goes through deliverFail.
 */
package com.android.sys.component.request;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.sys.component.ToastUtil;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.StringUtils;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.request.BaseRequest;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 发送 BaseRequest：JSON-RPC 方式 POST 到 Config.jsonRequestUrl(请求自带 url 时用它)，
 * 服务与方法放在 X-Service-ID / X-Service-Method 头里，参数为 JSON 数组：
 * 列表型请求即列表本身，对象型请求为各字段值(按 JSON 属性顺序)。
 * 应答 {"code":200,"msg":..,"body":..}：成功时 body 按 getResponseClass 解析(为 null 时交出 body 原文)，
 * 回调在主线程；code 非 200 或网络失败时回调 onFail(code, msg)，网络失败的 code 为 -1。
 */
public class RequestHelper {

    /**
     * Receives the reply code and message on failure. FailCallback and OnFailListener add no
     * methods, so any of the three can be passed as the fail argument.
     */
    public interface ObjectFailCallback {
        void onFail(int code, String msg);
    }

    public interface FailCallback extends ObjectFailCallback {
    }

    public interface OnFailListener extends ObjectFailCallback {
    }

    /**
     * T is only an unchecked cast of what objectHandler produced, which is a String when
     * getResponseClass is null, so it must match the request's response class.
     */
    public interface ObjectSuccessCallback<T extends Serializable> {
        void onSuccess(T response);
    }

    /**
     * Fixed to Serializable. SuccessObjectCallback and OnSuccessListener add no methods.
     */
    public interface SuccessObjectCallback extends ObjectSuccessCallback<Serializable> {
    }

    public interface OnSuccessListener extends ObjectSuccessCallback<Serializable> {
    }

    /**
     * 交出 body 原文(字符串 body 去掉引号)。onSuccess 默认转给 onResult，onResult 默认转给 processResult。
     */
    public abstract static class StringCallback {
        public void onSuccess(String result) {
            onResult(result);
        }

        public void onResult(String result) {
            processResult(result);
        }

        public void processResult(String result) {
        }

        public void onFail(int code, String msg) {
        }
    }

    public abstract static class SuccessCallback extends StringCallback {
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");
    /**
     * Name of the preferences file that holds each cached raw reply text, keyed by service, method
     * and argument text.
     */
    private static final String CACHE_FILE = "sys_request_cache";
    /**
     * OkHttp runs enqueue callbacks on its own worker threads, so every result is posted through
     * this handler onto the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * One client is shared by all requests: it allows 15 s to connect and 30 s to read a reply.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    /**
     * Parses reply text into trees. Because the static block hides getters, it also finds the
     * public fields that set the argument order in toArgs.
     */
    static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * 参数值与回答里的实体：字段与 getter/setter 都用上。
     */
    private static final ObjectMapper VALUES = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    static {
        // 只写公开字段：BaseRequest 的 getUrl/getServiceId 等不进参数
        MAPPER.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
        MAPPER.setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE);
        MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * 收到的 body 原文。
     */
    private interface BodyHandler {
        /**
         * Called on the main thread with the reply's body node, which is null when the reply has
         * no body key. deliver turns an IOException thrown here into onFail(-1, message).
         */
        void onBody(JsonNode body) throws IOException;
    }

    // ---- object results ----

    public static <T extends Serializable> void request(BaseRequest request, ObjectSuccessCallback<T> success, ObjectFailCallback fail) {
        post(request, objectHandler(request, success), fail, null, false);
    }

    /**
     * cacheKey 不为空时按 requestWithCache 的规则缓存(缓存以服务、方法和参数区分)。
     */
    public static <T extends Serializable> void request(BaseRequest request, ObjectSuccessCallback<T> success, ObjectFailCallback fail, String cacheKey) {
        // Any non-null cacheKey, even an empty one, turns caching on.
        post(request, objectHandler(request, success), fail, null, cacheKey != null);
    }

    /**
     * 成功的 body 按服务、方法和参数缓存；网络失败(code -1)时改用缓存的 body 回调成功。
     */
    public static <T extends Serializable> void requestWithCache(BaseRequest request, ObjectSuccessCallback<T> success, ObjectFailCallback fail) {
        post(request, objectHandler(request, success), fail, null, true);
    }

    // ---- string results ----

    public static void request(BaseRequest request, StringCallback callback, ObjectFailCallback fail) {
        // Delivers the body as text with no caching. A JSON string comes without its quotes, other
        // JSON comes as its JSON text, and a missing body or JSON null comes as null.
        post(request, stringHandler(callback), fail, null, false);
    }

    // ---- activity checks ----

    public static boolean isActivityValid(Activity activity) {
        // Returns false for a null, finishing or destroyed activity. Activity.isDestroyed needs
        // API level 17.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * 页面仍在时提示失败信息(没有信息时提示错误码)。
     */
    public static void handleFailure(Activity activity, int code, String msg) {
        if (!isActivityValid(activity)) {
            return;
        }
        ToastUtil.show(activity, StringUtils.isEmpty(msg) ? "请求失败(" + code + ")" : msg, Toast.LENGTH_SHORT);
    }

    // ---- transport ----

    private static <T extends Serializable> BodyHandler objectHandler(final BaseRequest request, final ObjectSuccessCallback<T> success) {
        return new BodyHandler() {
            @Override
            @SuppressWarnings("unchecked")
            public void onBody(JsonNode body) throws IOException {
                Serializable result;
                // A missing body or a JSON null gives a null result, not a failure.
                if (body == null || body.isNull()) {
                    result = null;
                } else if (request.getResponseClass() == null) {
                    // Without a response class the body is handed over as text. For example, body
                    // "ok" gives ok, and body {"a":1} gives {"a":1}.
                    result = body.isTextual() ? body.asText() : body.toString();
                } else {
                    // Converts the parsed tree with VALUES, so private fields are filled and
                    // unknown keys are ignored. A type mismatch throws a Jackson mapping
                    // exception, which is an IOException, and deliver reports it as onFail(-1,
                    // ...).
                    result = VALUES.readValue(VALUES.treeAsTokens(body), VALUES.getTypeFactory().constructType(request.getResponseClass()));
                }
                if (success != null) {
                    success.onSuccess((T) result);
                }
            }
        };
    }

    private static BodyHandler stringHandler(final StringCallback callback) {
        return new BodyHandler() {
            @Override
            public void onBody(JsonNode body) {
                if (callback != null) {
                    callback.onSuccess(body == null || body.isNull() ? null : body.isTextual() ? body.asText() : body.toString());
                }
            }
        };
    }

    /**
     * 参数数组：列表型请求原样，对象型请求取各字段值。
     */
    static JsonNode toArgs(BaseRequest request) {
        // A request that is itself a Collection is serialized whole, so its elements become the
        // arguments. For example, a list holding 3 and 7 gives [3,7].
        if (request instanceof Collection) {
            return VALUES.valueToTree(request);
        }
        // 参数顺序取请求类的公开字段；每个参数按实体本身(字段与 getter)写出
        ArrayNode args = MAPPER.createArrayNode();
        for (BeanPropertyDefinition property : MAPPER.getSerializationConfig()
                .introspect(MAPPER.constructType(request.getClass())).findProperties()) {
            // Properties with no field or getter to read from are skipped and add no argument.
            if (property.getAccessor() != null) {
                // Each value is written with VALUES, so a nested entity includes its private
                // fields and public getters. The request itself contributes only its public
                // fields.
                args.add(VALUES.valueToTree(property.getAccessor().getValue(request)));
            }
        }
        return args;
    }

    private static void post(final BaseRequest request, final BodyHandler handler, final ObjectFailCallback fail,
                             final Activity activity, final boolean cache) {
        // The same argument text is the request body and part of the cache key, so calls with
        // equal arguments share one cache entry.
        final String args = toArgs(request).toString();
        // For example, service a, method b and args [1] give the key a.b[1]. A null service gives
        // null.b[1].
        final String cacheKey = request.getServiceId() + "." + request.getMethod() + args;
        String url = StringUtils.isEmpty(request.getUrl()) ? Config.jsonRequestUrl : request.getUrl();
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(JSON, args));
        // 按地址的请求(如资讯页)没有服务名
        if (request.getServiceId() != null) {
            builder.header("X-Service-ID", request.getServiceId()).header("X-Service-Method", request.getMethod());
        }
        if (!StringUtils.isEmpty(AppSession.accessToken)) {
            builder.header("X-Access-Token", AppSession.accessToken);
        }
        // enqueue runs the call off the main thread. Both outcomes are forwarded to the main
        // thread by deliver or deliverFail.
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network error, if caching is on and a cached reply exists, that text is
                // replayed through deliver and passes the same code check. Passing a null cacheKey
                // there keeps it from being stored again.
                String cached = cache ? PrefsWriter.getString(CACHE_FILE, cacheKey, null) : null;
                if (cached != null) {
                    deliver(cached, handler, fail, activity, null);
                } else {
                    // -1 marks a network failure. The message may be null.
                    deliverFail(-1, e.getMessage(), fail, activity);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A missing body becomes empty text, which deliver reports as unparsable. The HTTP
                // status is not read: only the JSON code decides success.
                String text = response.body() == null ? "" : response.body().string();
                deliver(text, handler, fail, activity, cache ? cacheKey : null);
            }
        });
    }

    private static void deliver(final String text, final BodyHandler handler, final ObjectFailCallback fail,
                                final Activity activity, final String cacheKey) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // When an activity is given, a reply that arrives after it finished or was
                // destroyed is dropped with no callback.
                if (activity != null && !isActivityValid(activity)) {
                    return;
                }
                JsonNode reply;
                try {
                    reply = MAPPER.readTree(text);
                } catch (IOException e) {
                    reply = null;
                }
                // Unparsable text, or JSON that is not an object (for example an array or a bare
                // string), fails with -1.
                if (reply == null || !reply.isObject()) {
                    fail(fail, -1, "应答无法解析");
                    return;
                }
                // A missing code reads as -1 and fails. A code written as text, such as "200", is
                // parsed by asInt and still counts as success.
                int code = reply.path("code").asInt(-1);
                if (code != 200) {
                    fail(fail, code, reply.path("msg").asText(null));
                    return;
                }
                JsonNode body = reply.get("body");
                // The reply is stored only after the code check passes and before the handler
                // runs, so a reply whose body then fails to convert is still cached.
                if (cacheKey != null) {
                    PrefsWriter.put(CACHE_FILE, cacheKey, text);
                }
                try {
                    handler.onBody(body);
                } catch (IOException e) {
                    fail(fail, -1, e.getMessage());
                }
            }
        });
    }

    private static void deliverFail(final int code, final String msg, final ObjectFailCallback fail, final Activity activity) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // With no activity given, the failure is always reported.
                if (activity == null || isActivityValid(activity)) {
                    fail(fail, code, msg);
                }
            }
        });
    }

    private static void fail(ObjectFailCallback fail, int code, String msg) {
        if (fail != null) {
            fail.onFail(code, msg);
        }
    }
}
