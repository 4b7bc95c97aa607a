/*
 * Turns a remote call's arguments into a JSON array request body and supplies the service-routing
 * headers. convert writes one array element per parameter handler, in handler order, taking each
 * argument from args at the handler's index and serialising it with the shared Jackson mapper from
 * JsonParse. headers reads the serviceId and method of a NgariJsonPost annotation into
 * X-Service-ID and X-Service-Method.
 */
package com.syteza.ngaridoctor;

import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.gson.internal.Primitives;
import com.welveno.http.util.CollectionUtil;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.util.ArrayList;

import okhttp3.Headers;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.JsonParameter;
import retrofit2.JsonRpcBodyConverter;
import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;

public class JsonBodyConverter implements JsonRpcBodyConverter {

	public JsonBodyConverter() {
	}

	public static JsonBodyConverter create() {
		return new JsonBodyConverter();
	}

	@Override
	public RequestBody convert(ArrayList<Annotation> methodAnnotation, ArrayList<JsonParameter<?>> parameterHandlers, Object... args) throws IOException {
		// A body is built when there are no handlers or the first handler's annotation() is an
		// ArrayItem; otherwise this returns null.
		if (CollectionUtil.isEmpty(parameterHandlers) || parameterHandlers.get(0).annotation() instanceof ArrayItem) {
			// The JSON is written into an in-memory buffer. For example, handlers for the
			// arguments "a" and null give ["a",null], and no handlers give [].
			Buffer buffer = new Buffer();
			Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
			JsonGenerator jsonWriter = JsonParse.getInstance().jsonMapper().getFactory().createGenerator(writer);
			jsonWriter.writeStartArray();
			if (!CollectionUtil.isEmpty(parameterHandlers)) {
				for (JsonParameter<?> p : parameterHandlers) {
					// Each handler picks its argument by the index index() returns. Null arguments are
					// written with writeNull(), all others with writeObject(v).
					Object v = args[p.index()];
					if (v == null) {
						jsonWriter.writeNull();
					} else {
						p.type();
						if (Primitives.isPrimitive(p.type())) {
							jsonWriter.writeObject(v);
						} else {
							jsonWriter.writeObject(v);
						}
					}
				}
			}

			jsonWriter.writeEndArray();
			// Closing the generator flushes it and the writer, so every byte is in the buffer
			// before readByteString reads it.
			jsonWriter.close();
			return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
		}
		return null;
	}

	/**
	 * A non-null annotation must be a NgariJsonPost, or the cast throws ClassCastException. A null
	 * annotation gives null instead of empty headers.
	 */
	@Override
	public Headers headers(Annotation methodAnnotations) {
		Headers.Builder builder = new Headers.Builder();
		if (methodAnnotations != null) {
			NgariJsonPost post = (NgariJsonPost) methodAnnotations;
			builder.add("X-Service-ID", post.serviceId());
			builder.add("X-Service-Method", post.method());
			return builder.build();
		}
		return null;
	}

}
