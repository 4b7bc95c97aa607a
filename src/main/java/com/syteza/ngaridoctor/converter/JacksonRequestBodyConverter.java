/*
 * Turns a request object into a JSON RequestBody: convert delegates to serialize, which writes the
 * value to bytes with the factory-supplied ObjectWriter and tags them with a UTF-8 JSON media
 * type.
 */
package com.syteza.ngaridoctor.converter;

import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

final class JacksonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private final ObjectWriter writer;

    @Override
    public RequestBody convert(T value) throws IOException {
        return serialize(value);
    }

    JacksonRequestBodyConverter(ObjectWriter writer) {
        this.writer = writer;
    }

    public RequestBody serialize(T value) throws IOException {
        byte[] bytes = writer.writeValueAsBytes(value);
        return RequestBody.create(MEDIA_TYPE, bytes);
    }

    /**
     * Parsed once and shared by every body this class creates.
     */
    private static final MediaType MEDIA_TYPE = MediaType
            .parse("application/json; charset=UTF-8");
}
