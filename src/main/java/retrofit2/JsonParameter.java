package retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * One parameter of an {@link retrofit2.http.NgariJsonPost} method: its first annotation, its
 * index in the argument list and its declared type.
 */
public final class JsonParameter<T> {
    private final Annotation annotation;
    private final int index;
    private final Type type;

    JsonParameter(Annotation annotation, int index, Type type) {
        this.annotation = annotation;
        this.index = index;
        this.type = type;
    }

    public Annotation annotation() {
        return annotation;
    }

    public int index() {
        return index;
    }

    public Type type() {
        return type;
    }
}
