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

import okhttp3.aa;
import okhttp3.t;

import okio.Buffer;

import retrofit2.h;
import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.i;

public class JsonBodyConverter implements h {

	public JsonBodyConverter() {
	}

	public static JsonBodyConverter create() {
		return new JsonBodyConverter();
	}

	@Override
	public aa a(ArrayList<Annotation> methodAnnotation, ArrayList<i<?>> parameterHandlers, Object... args) throws IOException {
		// A body is built only when the first handler's c() is an ArrayItem; otherwise this
		// returns null.
		if (parameterHandlers.get(0).c() instanceof ArrayItem) {
			Buffer buffer = new Buffer();
			Writer writer = new OutputStreamWriter(buffer.outputStream(), b);
			JsonGenerator jsonWriter = JsonParse.getInstance().jsonMapper().getFactory().createGenerator(writer);
			jsonWriter.i();
			if (!CollectionUtil.isEmpty(parameterHandlers)) {
				for (i<?> p : parameterHandlers) {
					// Each handler picks its argument by the index d() returns. Null arguments are
					// written with m(), all others with e(v).
					Object v = args[p.d()];
					if (v == null) {
						jsonWriter.m();
					} else {
						p.a();
						if (Primitives.isPrimitive(p.a())) {
							jsonWriter.e(v);
						} else {
							jsonWriter.e(v);
						}
					}
				}
			}

			jsonWriter.j();
			jsonWriter.close();
			return aa.create(a, buffer.r());
		}
		return null;
	}

	@Override
	public t a(Annotation methodAnnotations) {
		t.a_2 builder = new t.a_2();
		if (methodAnnotations != null) {
			NgariJsonPost post = (NgariJsonPost) methodAnnotations;
			builder.a("X-Service-ID", post.serviceId());
			builder.a("X-Service-Method", post.method());
			return builder.a();
		}
		return null;
	}

}
