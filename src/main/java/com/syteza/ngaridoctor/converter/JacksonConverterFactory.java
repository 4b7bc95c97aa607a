/*
 * Plugs Jackson into Retrofit in both directions, using the one ObjectMapper given to create. Each
 * response type gets a JacksonResponseBodyConverter built on that mapper. Each request body type
 * gets a JacksonRequestBodyConverter holding an ObjectWriter prepared for that type. The mapper's
 * configuration therefore governs every converter the factory hands out.
 */
package com.syteza.ngaridoctor.converter;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converter factory that reads and writes bodies with Jackson.
 */
public final class JacksonConverterFactory extends Converter.Factory {

    /**
     * Fails fast on a null mapper; without this check the error would surface only when a
     * converter is first requested.
     */
    public static JacksonConverterFactory create(ObjectMapper mapper) {
        if (mapper == null) {
            throw new NullPointerException("mapper == null");
        }
        return new JacksonConverterFactory(mapper);
    }

    private final ObjectMapper mapper;

    private JacksonConverterFactory(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                          Retrofit retrofit) {
        return new com.syteza.ngaridoctor.converter.JacksonResponseBodyConverter<>(type, mapper);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                         Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The writer is bound to the declared parameter type rather than the runtime class of the
        // value, so generic declarations serialize as declared.
        JavaType javaType = mapper.getTypeFactory().constructType(type);
        ObjectWriter writer = mapper.writerFor(javaType);
        return new com.syteza.ngaridoctor.converter.JacksonRequestBodyConverter<>(writer);
    }
}
