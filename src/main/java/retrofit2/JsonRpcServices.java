package retrofit2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

/**
 * Service interfaces whose {@link NgariJsonPost} methods, and methods with {@link ArrayItem}
 * arguments whose service is in their {@code @Headers}, are posted as JSON-RPC calls through a
 * {@link JsonRpcBodyConverter}; every other method goes to stock Retrofit.
 */
public final class JsonRpcServices {

    private JsonRpcServices() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(final Retrofit retrofit, final JsonRpcBodyConverter bodyConverter, Class<T> service) {
        final T stock = retrofit.create(service);
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                NgariJsonPost post = method.getAnnotation(NgariJsonPost.class);
                if (post != null || hasArrayItems(method)) {
                    return jsonPost(retrofit, bodyConverter, method, post, args == null ? new Object[0] : args);
                }
                try {
                    return method.invoke(stock, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
    }

    /** A method with {@link ArrayItem} arguments and its service in its {@code @Headers}. */
    private static boolean hasArrayItems(Method method) {
        for (Annotation[] annotations : method.getParameterAnnotations()) {
            if (annotations.length > 0 && annotations[0] instanceof ArrayItem) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Object jsonPost(Retrofit retrofit, JsonRpcBodyConverter bodyConverter, Method method, NgariJsonPost post, Object[] args) throws IOException {
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        Type[] parameterTypes = method.getGenericParameterTypes();
        ArrayList<JsonParameter<?>> parameters = new ArrayList<>();
        for (int p = 0; p < parameterTypes.length; p++) {
            Annotation annotation = parameterAnnotations[p].length > 0 ? parameterAnnotations[p][0] : null;
            parameters.add(new JsonParameter<>(annotation, p, parameterTypes[p]));
        }
        RequestBody body = parameters.isEmpty() ? null
                : bodyConverter.convert(new ArrayList<>(Arrays.asList(method.getAnnotations())), parameters, args);
        if (body == null) {
            body = RequestBody.create(JsonRpcBodyConverter.MEDIA_TYPE, "[]");
        }
        POST path = method.getAnnotation(POST.class);
        Request.Builder request = new Request.Builder()
                .url(retrofit.baseUrl().resolve(path != null ? path.value() : "*.jsonRequest"))
                .post(body);
        Headers headers = post != null ? bodyConverter.headers(post)
                : Headers.of(parseHeaders(method.getAnnotation(retrofit2.http.Headers.class)));
        if (headers != null) {
            request.headers(headers);
        }
        CallAdapter<Object, Object> adapter = (CallAdapter<Object, Object>) retrofit.callAdapter(method.getGenericReturnType(), method.getAnnotations());
        Converter<ResponseBody, Object> converter = retrofit.responseBodyConverter(adapter.responseType(), method.getAnnotations());
        return adapter.adapt(new JsonRpcCall<>(retrofit.callFactory(), request.build(), converter));
    }

    /** "Name:value" lines of a {@code @Headers} annotation as name, value pairs. */
    private static String[] parseHeaders(retrofit2.http.Headers annotation) {
        String[] lines = annotation == null ? new String[0] : annotation.value();
        String[] pairs = new String[lines.length * 2];
        for (int i = 0; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            pairs[2 * i] = lines[i].substring(0, colon).trim();
            pairs[2 * i + 1] = lines[i].substring(colon + 1).trim();
        }
        return pairs;
    }

    /** A prepared JSON-RPC request whose answer goes through the response converter. */
    static final class JsonRpcCall<T> implements Call<T> {
        private final okhttp3.Call.Factory callFactory;
        private final Request request;
        private final Converter<ResponseBody, T> converter;
        private volatile okhttp3.Call rawCall;
        private volatile boolean canceled;

        JsonRpcCall(okhttp3.Call.Factory callFactory, Request request, Converter<ResponseBody, T> converter) {
            this.callFactory = callFactory;
            this.request = request;
            this.converter = converter;
        }

        private synchronized okhttp3.Call rawCall() {
            if (rawCall != null) {
                throw new IllegalStateException("Already executed.");
            }
            rawCall = callFactory.newCall(request);
            if (canceled) {
                rawCall.cancel();
            }
            return rawCall;
        }

        @Override
        public Response<T> execute() throws IOException {
            return parse(rawCall().execute());
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            rawCall().enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    callback.onFailure(JsonRpcCall.this, e);
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                    Response<T> parsed;
                    try {
                        parsed = parse(response);
                    } catch (Throwable t) {
                        callback.onFailure(JsonRpcCall.this, t);
                        return;
                    }
                    callback.onResponse(JsonRpcCall.this, parsed);
                }
            });
        }

        private Response<T> parse(okhttp3.Response raw) throws IOException {
            ResponseBody body = raw.body();
            try {
                if (!raw.isSuccessful()) {
                    ResponseBody buffered = ResponseBody.create(body.contentType(), body.bytes());
                    return Response.error(buffered, raw.newBuilder().body(null).build());
                }
                if (raw.code() == 204 || raw.code() == 205) {
                    return Response.success(null, raw);
                }
                return Response.success(converter.convert(body), raw);
            } finally {
                body.close();
            }
        }

        @Override
        public synchronized boolean isExecuted() {
            return rawCall != null;
        }

        @Override
        public void cancel() {
            canceled = true;
            okhttp3.Call call = rawCall;
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<T> clone() {
            return new JsonRpcCall<>(callFactory, request, converter);
        }

        @Override
        public Request request() {
            return request;
        }
    }
}
