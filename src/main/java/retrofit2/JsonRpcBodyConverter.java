package retrofit2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.nio.charset.Charset;
import java.util.ArrayList;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builds the body and the service headers of an {@link retrofit2.http.NgariJsonPost} call.
 */
public interface JsonRpcBodyConverter {
    MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    Charset UTF_8 = Charset.forName("UTF-8");

    RequestBody convert(ArrayList<Annotation> methodAnnotations, ArrayList<JsonParameter<?>> parameterHandlers, Object... args) throws IOException;

    Headers headers(Annotation methodAnnotation);
}
