/*
 * Decodes response bodies that may come in a code/msg/body envelope. readBody reads the whole body
 * as UTF-8 text and then takes one of three paths: empty body, envelope with a code field, or
 * plain JSON handled by convertFallback. A code other than 200 becomes an APIException. With 200,
 * the target type decides whether the whole envelope, its body field, the raw tree or a marker
 * value is returned.
 */
package com.syteza.ngaridoctor.converter;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welveno.http.exception.APIException;
import com.welveno.http.util.TextUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import retrofit2.Converter;

final class JacksonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final ObjectMapper mapper;
    private final Type type;

    @Override
    public T convert(ResponseBody value) throws IOException {
        return readBody(value);
    }

    JacksonResponseBodyConverter(Type type, ObjectMapper mapper) {
        this.type = type;
        this.mapper = mapper;
    }

    public T readBody(ResponseBody body) throws IOException {
        BufferedSource bodySource = Okio.buffer(body.source());
        String json = bodySource.readUtf8();
        bodySource.close();
        // An empty body is accepted only for an Object target, which gets the Irrelevant marker;
        // any other type yields an APIException with code 0.
        if (TextUtils.isEmpty((CharSequence) json)) {
            if (type != Object.class) {
                throw new APIException(0, "response is empty");
            }
            return (T) Irrelevant.INSTANCE;
        } else {
            JsonNode node = mapper.readTree(json);
            JsonNode codeNode = node.get("code");
            JsonNode msgNode = node.get("msg");
            String msg = null;
            if (msgNode != null) {
                msg = msgNode.asText();
            }
            int code = 0;
            if (codeNode != null) {
                code = codeNode.asInt();
            }
            // Without a code field the JSON is not treated as an envelope; for example {"id":5}
            // skips this block and goes to convertFallback.
            if (codeNode != null) {
                // For example {"code":500,"msg":"x"} throws APIException(500, "x", json); msg
                // stays null when the field is absent.
                if (code != 200) {
                    throw new APIException(codeNode.asInt(), msg, json);
                } else {
                    JavaType javaType = mapper.constructType(this.type);
                    // ResponseWraper targets, or subtypes of it, receive the whole envelope mapped
                    // as-is.
                    if (javaType.isTypeOrSubTypeOf(ResponseWraper.class)) {
                        return mapper.readValue(json, javaType);
                    } else {
                        // For a String target the result depends on the body field: an empty
                        // string when it is absent, the text itself when it is a JSON string, and
                        // otherwise the node re-serialized as JSON text.
                        if (type == String.class) {
                            JsonNode bodyNode = node.get("body");
                            if (bodyNode == null) {
                                return (T) "";
                            }
                            if (bodyNode.isTextual()) {
                                return (T) bodyNode.asText();
                            }
                            return (T) mapper.writeValueAsString(bodyNode);
                        } else if (type == Void.class) {
                            ensureVoidInstance();
                            return (T) voidInstance;
                        } else if (type == JsonNode.class) {
                            return (T) node;
                        } else if (type == Object.class) {
                            return (T) Irrelevant.INSTANCE;
                        } else {
                            // Any other type is read as ResponseWraper parameterized by that type,
                            // and only its body is returned; a User target, for example, reads
                            // ResponseWraper<User> and yields its body.
                            javaType = mapper.getTypeFactory().constructParametrizedType(ResponseWraper.class, ResponseWraper.class, javaType);
                            ResponseWraper w = mapper.readValue(json, javaType);
                            return (T) w.body;
                        }
                    }
                }
            }
            return convertFallback(node, json);
        }
    }

    /**
     * Created lazily by ensureVoidInstance and shared by all converters, so every Void target
     * receives the same object.
     */
    public static Void voidInstance;

    /**
     * If reflection throws, the stack trace is printed and voidInstance stays null, so the Void
     * branches then return null.
     */
    private void ensureVoidInstance() {
        // Void has no accessible constructor, so the shared instance is created via reflection
        if (voidInstance == null) {
            Constructor[] constructors = Void.class.getDeclaredConstructors();
            constructors[0].setAccessible(true);

            try {
                voidInstance = (Void) constructors[0].newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Single-value marker returned for Object targets in place of mapped content.
     */
    enum Irrelevant {
        INSTANCE,
    }

    /**
     * Used when there is no code field. It answers Void, JsonNode and Object targets as the
     * envelope path does, then maps the entire JSON to the target, since there is no body field to
     * unwrap.
     */
    private T convertFallback(JsonNode node, String json) throws IOException {
        if (type == Void.class) {
            ensureVoidInstance();
            return (T) voidInstance;
        }
        if (type == JsonNode.class) {
            return (T) node;
        }
        if (type == Object.class) {
            return (T) Irrelevant.INSTANCE;
        }
        return mapper.readValue(json, mapper.constructType(type));
    }
}
